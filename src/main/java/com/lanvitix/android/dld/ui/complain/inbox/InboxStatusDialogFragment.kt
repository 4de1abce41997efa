/*
 * Shows a dialog listing inbox status filters and reports the one the user taps. onCreate sizes
 * the dialog from the screen, onViewCreated fills two parallel lists in which the same index holds
 * a row's label and its status code, and initView binds them to a RecyclerView through
 * CategoryAdapter. A tap on a row passes that index's label and code to chooseInboxStatus, which
 * posts an EventInboxStatus on the bus and closes the dialog.
 */
package com.lanvitix.android.dld.ui.complain.inbox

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

class InboxStatusDialogFragment : BaseDialogFragment() {
    private val screenUtils: ScreenUtils by inject()
    private var w: Int = 0
    private var h: Int = 0

    /**
     * Parallel to categoryName: index i of both lists describes the same row, and the adapter's
     * item count comes from this list, so both lists must grow together.
     */
    private val categoryCode = ArrayList<String>()
    private val categoryName = ArrayList<String>()

    private var title = ""

    companion object {
        fun newInstance(title: String): InboxStatusDialogFragment {
            return InboxStatusDialogFragment().apply {
                this.title = title
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Full screen width less one margin on each side, e.g. a 1080 px screen with a 32 px
        // margin gives 1080 - 64 = 1016 px.
        w = (screenUtils.screenWidth / 1) - (resources.getDimension(R.dimen.field_margin_m).toInt() * 2)
        // The screen height divided by 1.8 and truncated, e.g. 1920 / 1.8 = 1066.67 becomes 1066
        // px.
        h = (screenUtils.screenHeight / 1.8).toInt()

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // With no title bar and a transparent background, only the inflated layout is drawn, and a
        // touch outside the dialog cancels it.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The first row pairs a fixed label with an empty code, and the other four pair the status
        // strings with codes 0 to 3 in the same order.
        categoryName.add("ทั้งหมด")
        categoryName.add(resources.getString(R.string.comp_st_status1))
        categoryName.add(resources.getString(R.string.comp_st_status2))
        categoryName.add(resources.getString(R.string.comp_st_status3))
        categoryName.add(resources.getString(R.string.comp_st_status4))

        categoryCode.add("")
        categoryCode.add("0")
        categoryCode.add("1")
        categoryCode.add("2")
        categoryCode.add("3")

        initView()
    }

    override fun onResume() {
        super.onResume()
        // The size computed in onCreate is applied to the dialog window each time the dialog
        // resumes.
        dialog!!.window!!.setLayout(w, h)
    }

    private fun initView() {
        view!!.findViewById<MyNoHLTextView>(R.id.txt_title).text = title
        view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            adapter = CategoryAdapter()
        }
    }

    inner class CategoryAdapter : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(position: Int) {
                itemView.apply {

                    findViewById<MyNoHLTextView>(R.id.txt_cate).text = categoryName[position]

                    findViewById<LinearLayout>(R.id.btn_desc).setOnClickListener {
                        chooseInboxStatus(categoryName[position], categoryCode[position])
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun getItemCount(): Int {
            return categoryCode.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Each position reports its own view type, so a recycled holder is only reused for the
         * same row.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }
    }

    private fun chooseInboxStatus(name: String, categoryCode: String) {
        // Listeners on the bus receive the chosen label and code before the dialog closes. The
        // first row sends an empty code.
        bus.post(EventInboxStatus(name, categoryCode))
        dismiss()
    }

    /**
     * As an inner class, each event holds a reference to this fragment.
     */
    inner class EventInboxStatus(val categoryName: String, val categoryCode: String)
}
