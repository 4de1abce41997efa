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
import com.lanvitix.android.dld.data.model.District
import com.lanvitix.android.dld.ui.BaseDialogFragment
import org.koin.android.ext.android.inject

/**
 * District picker: a tap posts EventChooseDistrict and closes the dialog.
 */
class DistrictDialogFragment : BaseDialogFragment() {

    private var w: Int = 0
    private var h: Int = 0
    private val screenUtils: ScreenUtils by inject()
    private var districts = ArrayList<District>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        w = (screenUtils.screenWidth / 1) - (resources.getDimension(R.dimen.field_margin_m).toInt() * 2)
        h = (screenUtils.screenHeight / 1.8).toInt()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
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
        dialog!!.window!!.setLayout(w, h)
    }

    private fun initView() {
        requireView().findViewById<MyNoHLTextView>(R.id.txt_title).text = getString(R.string.regis_district_hint)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = DistrictAdapter()
    }

    private fun chooseDistrict(district: District) {
        bus.post(EventChooseDistrict(district))
        dismiss()
    }

    inner class DistrictAdapter : RecyclerView.Adapter<DistrictAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun getItemCount() = districts.size

        override fun getItemId(position: Int) = position.toLong()

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(position: Int) {
                itemView.findViewById<MyNoHLTextView>(R.id.txt_cate).text = districts[position].district_th

                itemView.findViewById<LinearLayout>(R.id.btn_desc).setOnClickListener {
                    chooseDistrict(districts[position])
                }
            }
        }
    }

    companion object {
        fun newInstance(districts: ArrayList<District>): DistrictDialogFragment {
            val myDialogFragment = DistrictDialogFragment()
            myDialogFragment.districts = districts
            return myDialogFragment
        }
    }

    /**
     * Carries the chosen district to bus subscribers.
     */
    class EventChooseDistrict(val district: District)
}
