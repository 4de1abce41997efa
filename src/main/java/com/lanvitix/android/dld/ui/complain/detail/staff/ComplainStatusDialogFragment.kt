/*
 * Shows a list dialog of four complaint statuses under a title passed through newInstance. Tapping
 * a row posts an EventComplainStatus with that row's name and code on the bus, then closes the
 * dialog. The dialog size is worked out from ScreenUtils in onCreate and applied in onResume.
 * Status names and codes are kept in two parallel lists that the adapter reads by row position.
 */
package com.lanvitix.android.dld.ui.complain.detail.staff

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.ScreenUtils
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.ui.BaseDialogFragment

import android.app.Dialog

import org.koin.android.ext.android.inject

class ComplainStatusDialogFragment : BaseDialogFragment() {

    private val screenUtils: ScreenUtils by inject()
    /**
     * Parallel lists: index i of categoryCode belongs to index i of categoryName, and both are
     * filled in onViewCreated.
     */
    private val categoryCode: ArrayList<String> = ArrayList()
    private val categoryName: ArrayList<String> = ArrayList()
    private var title: String = ""
    private var w: Int = 0
    private var h: Int = 0

    companion object {
        fun newInstance(title: String): ComplainStatusDialogFragment {
            val fg = ComplainStatusDialogFragment()
            // Kept in the arguments, so a dialog rebuilt by the system keeps its title.
            fg.arguments = Bundle().apply { putString("title", title) }
            return fg
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = requireArguments().getString("title", "")
        val widthScale = 1
        val heightScale = 1.8
        // Width is the full screen width minus twice the margin, and height is the screen height
        // divided by 1.8; for example, 1080 wide with a 16 px margin gives 1048, and 1920 high
        // gives 1066.
        w = screenUtils.screenWidth / widthScale - resources.getDimension(R.dimen.field_margin_m).toInt() * 2
        h = (screenUtils.screenHeight / heightScale).toInt()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature is removed before any content is set, as the window requires, and the
        // transparent background lets the layout's own shape show.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        categoryName.add(resources.getString(R.string.comp_st_status1))
        categoryName.add(resources.getString(R.string.comp_st_status2))
        categoryName.add(resources.getString(R.string.comp_st_status3))
        categoryName.add(resources.getString(R.string.comp_st_status4))

        // Codes "0" to "3" pair with status1 to status4 by index; this is the value passed on when
        // a row is chosen.
        categoryCode.add("0")
        categoryCode.add("1")
        categoryCode.add("2")
        categoryCode.add("3")

        initView()
    }

    override fun onResume() {
        super.onResume()
        // The size from onCreate is applied here, at a point where the dialog window exists.
        dialog!!.window!!.setLayout(w, h)
    }

    private fun initView() {
        requireView().findViewById<MyNoHLTextView>(R.id.txt_title).text = title
        val recyclerView = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = CategoryAdapter()
    }

    private fun chooseComplainStatus(categoryName: String, categoryCode: String) {
        // The event is posted before dismissing, so whoever listens on the bus receives the choice
        // even as the dialog closes.
        bus.post(EventComplainStatus(categoryName, categoryCode))
        this.dismiss()
    }

    inner class CategoryAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(position)
        }

        /**
         * The row count comes from the codes list, so the names list must hold at least as many
         * entries.
         */
        override fun getItemCount() = categoryCode.size

        override fun getItemId(position: Int) = position.toLong()

        /**
         * Each position gets its own view type, so a row's holder is never reused for a different
         * row.
         */
        override fun getItemViewType(position: Int) = position

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(position: Int) {
                itemView.findViewById<MyNoHLTextView>(R.id.txt_cate).text =
                    categoryName[position]
                // The click handler captures the position bound here and reads the name and code
                // for that row from the parallel lists.
                itemView.findViewById<LinearLayout>(R.id.btn_desc).setOnClickListener {
                    chooseComplainStatus(
                        categoryName[position],
                        categoryCode[position]
                    )
                }
            }
        }
    }

    /**
     * Carries the chosen status name and code to bus listeners; as an inner class, each instance
     * also holds a reference to this fragment.
     */
    inner class EventComplainStatus(val categoryName: String, val categoryCode: String)

}
