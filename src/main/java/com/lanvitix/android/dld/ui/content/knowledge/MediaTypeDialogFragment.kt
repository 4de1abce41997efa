/*
 * Shows a fixed list of media types in a dialog with no title and a transparent background, which
 * closes when tapped outside and is sized from the screen dimensions. newInstance stores the
 * title, onCreate computes the width and height, and onResume applies them to the dialog window.
 * onViewCreated fills two parallel lists, the display names and the codes "0" to "4". initView
 * then shows the title and a RecyclerView whose MediaTypeAdapter creates one row per name. Tapping
 * a row posts an EventChooseMediaType with that row's name and code on bus, then dismisses the
 * dialog.
 */
package com.lanvitix.android.dld.ui.content.knowledge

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

class MediaTypeDialogFragment : BaseDialogFragment() {

    private var h: Int = 0
    private var w: Int = 0
    private val screenUtils: ScreenUtils by inject()

    /**
     * Parallel to mediaTypesCode: the name and the code at the same index describe one choice.
     * Both lists must be filled in the same order and stay the same length.
     */
    private val mediaTypesName = ArrayList<String>()
    private val mediaTypesCode = ArrayList<String>()
    private var title: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Width is the screen width minus the margin on both sides; for example, a 1080px screen
        // with a 40px margin gives 1000px. Height is the screen height divided by 1.8 and
        // truncated, so 1920px gives 1066px.
        w = screenUtils.getScreenWidth() - (resources.getDimension(R.dimen.field_margin_m).toInt() * 2)
        h = (screenUtils.getScreenHeight() / 1.8).toInt()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)

        //set title remove
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        //set background transparent
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mediaTypesName.add("ทั้งหมด")
        mediaTypesName.add(resources.getString(R.string.kn_pdf))
        mediaTypesName.add(resources.getString(R.string.kn_video))
        mediaTypesName.add(resources.getString(R.string.kn_Image))
        mediaTypesName.add(resources.getString(R.string.kn_web))

        mediaTypesCode.add("0")
        mediaTypesCode.add("1")
        mediaTypesCode.add("2")
        mediaTypesCode.add("3")
        mediaTypesCode.add("4")

        initView()
    }

    override fun onResume() {
        super.onResume()

        // The sizes computed in onCreate are applied here, once the dialog's window is showing.
        dialog!!.window!!.setLayout(w, h)
    }

    private fun initView() {

        view!!.findViewById<MyNoHLTextView>(R.id.txt_title).text = title
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = MediaTypeAdapter()
    }

    inner class MediaTypeAdapter : RecyclerView.Adapter<MediaTypeAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun getItemCount(): Int {
            return mediaTypesName.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemViewType(position: Int): Int {
            // Returning the position gives every row its own view type, so the RecyclerView never
            // reuses one row's holder for a different row.
            return position
        }

        inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(position: Int) {
                itemView.findViewById<MyNoHLTextView>(R.id.txt_cate).text = mediaTypesName[position]
                // The listener captures this row's position, so a tap reports the name and the
                // code stored at the same index.
                itemView.findViewById<LinearLayout>(R.id.btn_desc).setOnClickListener {
                    chooseMediaType(mediaTypesName[position], mediaTypesCode[position])
                }
            }
        }
    }

    private fun chooseMediaType(name: String, code: String) {
        bus.post(EventChooseMediaType(name, code))
        dismiss()
    }

    inner class EventChooseMediaType(val mediaName: String,
                                     val mediaCode: String)

    companion object {
        fun newInstance(title: String): MediaTypeDialogFragment {
            val fragment = MediaTypeDialogFragment()
            fragment.title = title
            return fragment
        }
    }
}
