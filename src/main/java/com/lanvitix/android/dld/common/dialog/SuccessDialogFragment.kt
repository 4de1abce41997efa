/*
 * newInstance stores the title, message, button text and the activity to finish, and turns off
 * cancelling. onCreateDialog removes the title bar and window background. onViewCreated writes the
 * texts and wires the button. onResume sets the window width each time the dialog resumes. Every
 * field is set only through newInstance, so an instance made any other way shows empty texts and
 * finishes nothing.
 */
package com.lanvitix.android.dld.common.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.ScreenUtils
import com.lanvitix.android.dld.ui.BaseDialogFragment
import org.koin.android.ext.android.inject

/**
 * Tells the user a job is done (dialog_success: title, optional message, one button). The button
 * closes the dialog and finishes the given activity; the dialog can't be dismissed otherwise.
 */
class SuccessDialogFragment : BaseDialogFragment() {

    private val screenUtils: ScreenUtils by inject()
    private var title = ""
    private var message = ""
    private var button = ""
    /**
     * Nullable, so a click with no activity set only dismisses.
     */
    private var activityToFinish: Activity? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature has to be requested before content is added; the transparent
        // background leaves only the layout's own drawing.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_success, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Full screen width less field_margin_m each side, as tall as its content
        val w = screenUtils.screenWidth - resources.getDimension(R.dimen.field_margin_m).toInt() * 2
        // For example, a 1080 px screen with a 48 px margin gives 984 px, with the height
        // following the content.
        dialog!!.window!!.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.txt_desc_popup).text = title
        val remark = view.findViewById<TextView>(R.id.txt_remark)
        remark.text = message
        // An empty message removes the remark row, so no blank gap is left under the title.
        remark.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
        val confirm = view.findViewById<TextView>(R.id.btn_confirm)
        confirm.text = button
        confirm.setOnClickListener {
            // The dialog closes first, then the activity finishes.
            dismiss()
            activityToFinish?.finish()
        }
    }

    companion object {
        fun newInstance(title: String, message: String, button: String, activity: Activity): SuccessDialogFragment {
            val myDialogFragment = SuccessDialogFragment()
            myDialogFragment.title = title
            myDialogFragment.message = message
            myDialogFragment.button = button
            myDialogFragment.activityToFinish = activity
            // Turning off cancelling blocks the back key and outside taps, so the button stays the
            // only way to close the dialog.
            myDialogFragment.isCancelable = false
            return myDialogFragment
        }
    }
}
