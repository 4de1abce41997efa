/*
 * Shows a titled list of sort choices in a borderless dialog and reports the tapped one through
 * the inherited bus. onCreate derives the window size from the screen, onCreateDialog drops the
 * title bar and background, and onViewCreated fills parallel name and code lists before initView
 * attaches the adapter. Each row binds by position to the same index in both lists. A tap posts an
 * EventInboxSortDate with that name and code and then dismisses the dialog.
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

class InboxSortDateDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * The title lives only in the field, so set it before showing the dialog; initView writes
         * it into txt_title.
         */
        fun newInstance(title: String): InboxSortDateDialogFragment {
            val fragment = InboxSortDateDialogFragment()
            fragment.title = title
            return fragment
        }
    }

    private val screenUtils: ScreenUtils by inject()

    /**
     * Pixel height and width, 0 until onCreate computes them; onResume applies them to the window.
     */
    private var h = 0
    private var w = 0

    /**
     * Index i of categoryCode is the code for the label at index i of categoryName, and the
     * adapter relies on that pairing.
     */
    private val categoryCode = ArrayList<String>()
    private val categoryName = ArrayList<String>()

    private var title = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Screen width less two field_margin_m margins, e.g. 720 px with a 12 px margin gives 720
        // - 24 = 696.
        w = screenUtils.screenWidth / 1 - (resources.getDimension(R.dimen.field_margin_m).toInt() * 2)
        // Screen height over 1.8, truncated toward zero, e.g. 1280 / 1.8 = 711.1 becomes 711.
        h = (screenUtils.screenHeight / 1.8).toInt()

    }

    // implement an onCreateDialog(Bundle) to instantiate the Dialog object and return it
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Must come before the content is attached to the window, so it is requested while the
        // dialog is being built.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // Clearing the background leaves only the inflated layout visible instead of the default
        // dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    // implement an onCreateView() to inflate the layout for the dialog
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Inflate resource layout
        return inflater.inflate(R.layout.dialog_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The first label is paired with an empty code, followed by three labels with codes 7, 30
        // and 120 in matching order.
        categoryName.add("ทั้งหมด")
        categoryName.add(resources.getString(R.string.inbox_sort_date1))
        categoryName.add(resources.getString(R.string.inbox_sort_date2))
        categoryName.add(resources.getString(R.string.inbox_sort_date3))

        categoryCode.add("")
        categoryCode.add("7")
        categoryCode.add("30")
        categoryCode.add("120")

        initView()
    }

    override fun onResume() {
        super.onResume()

        // change size
        dialog!!.window!!.setLayout(w, h)

    }

    private fun initView() {
        // title
        requireView().findViewById<MyNoHLTextView>(R.id.txt_title).text = title

        // recyclerView
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = CategoryAdapter()
    }

    private fun chooseInboxSortDate(categoryName: String, categoryCode: String) {
        // Posting happens before dismiss so the chosen name and code reach subscribers as the
        // dialog closes.
        bus.post(EventInboxSortDate(categoryName, categoryCode))

        // close dialog
        dismiss()
    }

    /**
     * Holds the tapped label and its code; the empty code belongs to the first entry.
     */
    inner class EventInboxSortDate(val categoryName: String, val categoryCode: String)

    inner class CategoryAdapter : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_dialog_list, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun getItemCount(): Int {
            // The row count is taken from categoryCode, so categoryName needs at least as many
            // entries for bind to succeed.
            return categoryCode.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(position: Int) {
                // initiate view
                itemView.findViewById<MyNoHLTextView>(R.id.txt_cate).text = categoryName[position]

                // The click handler keeps the bound position and uses it to pick both values
                // passed to chooseInboxSortDate.
                itemView.findViewById<LinearLayout>(R.id.btn_desc).setOnClickListener {
                    chooseInboxSortDate(categoryName[position], categoryCode[position])
                }
            }

        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemViewType(position: Int): Int {
            // Returning the position gives every row its own view type, so holders are not shared
            // between rows.
            return position
        }

    }
}
