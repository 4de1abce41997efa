/*
 * Subclasses supply the title, a label for each row and the event to post, and their newInstance
 * fills items before the dialog is shown. onCreate works out the window size from the screen, and
 * onCreateDialog drops the title bar and background. onViewCreated fills the title and builds a
 * vertical list, and onResume applies the size. A row tap goes through choose, which posts on the
 * inherited bus and then dismisses.
 */
package com.lanvitix.android.dld.common.dialog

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

/**
 * A picker over a list (dialog_list): a tap posts the subclass's event for the row and closes
 * the dialog.
 */
abstract class ListDialogFragment<T> : BaseDialogFragment() {

    /**
     * Window size in pixels, worked out in onCreate and applied in onResume.
     */
    private var w: Int = 0
    private var h: Int = 0
    private val screenUtils: ScreenUtils by inject()
    /**
     * Public so the subclass factories can set it. An empty list shows a dialog with only its
     * title.
     */
    var items = ArrayList<T>()

    protected abstract val title: String
    /**
     * The row text is whatever this returns; a null label leaves the row blank.
     */
    protected abstract fun label(item: T): String?
    protected abstract fun event(item: T): Any

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Width is the screen width less field_margin_m on each side, e.g. 1080 - 2 * 48 = 984.
        // Height is the screen height divided by 1.8, e.g. 1920 / 1.8 = 1066.67, truncated to
        // 1066.
        w = (screenUtils.screenWidth / 1) - (resources.getDimension(R.dimen.field_margin_m).toInt() * 2)
        h = (screenUtils.screenHeight / 1.8).toInt()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature has to be requested before the dialog gets its content, which is why
        // it happens here. The transparent background leaves only the layout's own drawing
        // visible.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Sets the window to the size worked out in onCreate each time the dialog resumes.
        dialog!!.window!!.setLayout(w, h)
    }

    private fun initView() {
        requireView().findViewById<MyNoHLTextView>(R.id.txt_title).text = title

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = ItemAdapter()
    }

    private fun choose(item: T) {
        // The subclass builds the event from the chosen item, and it is posted before the dialog
        // closes.
        bus.post(event(item))
        dismiss()
    }

    inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun getItemCount() = items.size

        override fun getItemId(position: Int) = position.toLong()

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(position: Int) {
                itemView.findViewById<MyNoHLTextView>(R.id.txt_cate).text = label(items[position])

                itemView.findViewById<LinearLayout>(R.id.btn_desc).setOnClickListener {
                    // Uses the position captured when the row was bound.
                    choose(items[position])
                }
            }
        }
    }
}
