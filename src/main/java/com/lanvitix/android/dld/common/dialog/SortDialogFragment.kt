package com.lanvitix.android.dld.common.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.ScreenUtils
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.ui.BaseDialogFragment
import org.koin.android.ext.android.inject

/**
 * Sort picker for the content lists: a tap posts EventSort with the sort code the API takes
 * ("1" oldest first, "2" by title, "3" newest first, the lists' default; "4" most viewed, offered
 * only when isTypeFour) and closes the dialog.
 */
class SortDialogFragment : BaseDialogFragment() {

    private var w: Int = 0
    private var h: Int = 0
    private var isTypeFour: Boolean = false
    private val screenUtils: ScreenUtils by inject()
    private val sortName = ArrayList<String>()
    private val sortCode = ArrayList<String>()
    private var title = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        w = (screenUtils.screenWidth / 1) - (resources.getDimension(R.dimen.field_margin_m).toInt() * 2)
        h = (screenUtils.screenHeight / 1.8).toInt()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(android.view.Window.FEATURE_NO_TITLE)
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
        // Names and codes are matched by index
        sortName.add(resources.getString(R.string.sort_type1))
        sortName.add(resources.getString(R.string.sort_type2))
        sortName.add(resources.getString(R.string.sort_type3))
        sortCode.add("1")
        sortCode.add("2")
        sortCode.add("3")
        if (isTypeFour) {
            sortName.add(resources.getString(R.string.sort_type4))
            sortCode.add("4")
        }
        initView()
    }

    override fun onResume() {
        super.onResume()
        dialog!!.window!!.setLayout(w, h)
    }

    private fun initView() {
        requireView().findViewById<MyNoHLTextView>(R.id.txt_title).text = title

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = SortAdapter()
    }

    private fun chooseSort(code: String) {
        bus.post(EventSort(code))
        dismiss()
    }

    inner class SortAdapter : RecyclerView.Adapter<SortAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun getItemCount() = sortName.size

        override fun getItemId(position: Int) = position.toLong()

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(position: Int) {
                itemView.findViewById<MyNoHLTextView>(R.id.txt_cate).text = sortName[position]

                itemView.findViewById<LinearLayout>(R.id.btn_desc).setOnClickListener {
                    chooseSort(sortCode[position])
                }
            }
        }
    }

    companion object {
        fun newInstance(title: String, isTypeFour: Boolean): SortDialogFragment {
            val myDialogFragment = SortDialogFragment()
            myDialogFragment.title = title
            myDialogFragment.isTypeFour = isTypeFour
            return myDialogFragment
        }
    }

    /**
     * Carries the chosen sort code to bus subscribers.
     */
    class EventSort(val sortCode: String)
}
