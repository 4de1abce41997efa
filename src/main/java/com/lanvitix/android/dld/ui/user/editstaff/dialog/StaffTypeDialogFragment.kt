package com.lanvitix.android.dld.ui.user.editstaff.dialog

import android.annotation.SuppressLint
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
 * Picker for the staff type EditStaffActivity handles: zone, province or institute.
 */
class StaffTypeDialogFragment : BaseDialogFragment() {

    private var w = 0
    private var h = 0

    private val screenUtils : ScreenUtils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        w = (screenUtils.screenWidth / 1) - resources.getDimension(R.dimen.field_margin_m).toInt() * 2
        h = (screenUtils.screenHeight / 1.8).toInt()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.dialog_list, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.staffName.add("เขต")
        this.staffName.add("จังหวัด")
        this.staffName.add("หน่วยงาน")
        initView()
    }

    override fun onResume() {
        super.onResume()
        dialog!!.window!!.setLayout(w, h)
    }

    companion object {
        fun newInstance(title: String) : StaffTypeDialogFragment {
            val dialog = StaffTypeDialogFragment()
            dialog.title = title
            return dialog
        }
    }

    private val staffName = ArrayList<String>()

    private var title = ""

    private fun initView() {
        requireView().findViewById<MyNoHLTextView>(R.id.txt_title).text = title
        val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)

        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.layoutManager = mLayoutManager

        val adapter = SortAdapter()
        mRecyclerView.adapter = adapter
    }

    inner class SortAdapter : RecyclerView.Adapter<SortAdapter.ViewHolder>() {

        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun getItemCount(): Int {
            return staffName.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            @SuppressLint("SetTextI18n")
            fun bind(position: Int) {

                itemView.findViewById<MyNoHLTextView>(R.id.txt_cate).text = staffName[position]
                itemView.findViewById<LinearLayout>(R.id.btn_desc).setOnClickListener {
                    chooseStaff(this@StaffTypeDialogFragment.staffName[position])
                }
            }
        }
    }

    private fun chooseStaff(prefix: String) {
        bus.post(EventChooseStaff(prefix))
        dismiss()
    }

    inner class EventChooseStaff(val staffName : String)

}
