/*
 * Shows a titled list dialog of four fixed complaint labels and reports the tapped one through an
 * event. newInstance stores the title, and onCreate sizes the dialog from the screen.
 * onViewCreated fills complainName and then calls initView, which attaches SortAdapter to the
 * RecyclerView. A row tap calls chooseComplain, which posts EventChooseComplain on the inherited
 * bus and dismisses the dialog, so a listener must be registered on that bus to receive the
 * choice.
 */
package com.lanvitix.android.dld.ui.user.editcomplain.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.ScreenUtils
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.ui.BaseDialogFragment

import org.koin.android.ext.android.inject

class ComplainDialogFragment : BaseDialogFragment() {
    private val screenUtils: ScreenUtils by inject()
    /**
     * Dialog width and height in pixels, computed in onCreate and applied to the window in
     * onResume.
     */
    private var w: Int = 0
    private var h: Int = 0
    private val complainName = ArrayList<String>()
    private var title: String = ""

    companion object {
        fun newInstance(title: String): ComplainDialogFragment {
            val dialog = ComplainDialogFragment()
            dialog.title = title
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Width is the full screen width less field_margin_m on both sides; a 1080 px screen and a
        // 16 px margin give 1080 - 32 = 1048.
        w = screenUtils.screenWidth / 1 - (resources.getDimension(R.dimen.field_margin_m).toInt() * 2)
        // Height is the screen height divided by 1.8 and truncated toward zero, so a 1920 px
        // screen gives 1066.
        h = (screenUtils.screenHeight / 1.8).toInt()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must run before the window gets its content, which is why the title bar
        // is removed here while the dialog is being built.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background means only the inflated layout's own drawing is visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        complainName.add("ขอความช่วยเหลือ")
        complainName.add("แจ้งโรคระบาด")
        complainName.add("แจ้งเบาะแส")
        complainName.add("ร้องเรียนเจ้าหน้าที่")
        initView()

    }

    override fun onResume() {
        super.onResume()
        // The window exists by this point because onCreateDialog has run, so the sizes from
        // onCreate can be applied; this repeats on every resume.
        val window = dialog!!.window
        window!!.setLayout(w, h)
    }

    private fun initView() {
        // Reads the fragment's root view, so this must run only after onCreateView has returned
        // it, which calling it from onViewCreated ensures.
        view!!.findViewById<MyNoHLTextView>(R.id.txt_title).text = title
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = SortAdapter()
    }

    /**
     * Posts the chosen label first and then closes the dialog.
     */
    private fun chooseComplain(nameComplain: String) {
        bus.post(EventChooseComplain(nameComplain))
        dismiss()
    }

    inner class SortAdapter :
        RecyclerView.Adapter<SortAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dialog_list, parent, false)
            return ViewHolder(view)
        }


        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun getItemCount(): Int {
            return complainName.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Each position is its own view type, so a holder is reused only for the same position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(position: Int) {
                with(itemView) {
                    findViewById<MyNoHLTextView>(R.id.txt_cate).text =
                        complainName[position]
                    // The position captured at bind time selects which label from complainName the
                    // click sends.
                    findViewById<LinearLayout>(R.id.btn_desc).setOnClickListener {
                        chooseComplain(complainName[position])
                    }
                }
            }
        }
    }

    /**
     * Carries the chosen label; because it is an inner class, each event holds a reference to the
     * fragment that posted it.
     */
    inner class EventChooseComplain(val complainName: String)
}
