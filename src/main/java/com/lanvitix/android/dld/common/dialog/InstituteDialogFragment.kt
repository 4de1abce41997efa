/*
 * Lets the user pick one institute from a list shown in a dialog sized from the screen.
 * newInstance stores the list, onViewCreated binds it to InstituteAdapter under a fixed hint
 * title, and onResume applies the width and height worked out in onCreate. Tapping a row posts an
 * EventChooseInstitute carrying that institute on the inherited bus and closes the dialog, so the
 * choice reaches whatever subscribes to that event.
 */
package com.lanvitix.android.dld.common.dialog

import android.app.Dialog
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
import com.lanvitix.android.dld.data.model.Institute
import com.lanvitix.android.dld.ui.BaseDialogFragment
import org.koin.android.ext.android.inject

//机构选择弹窗
class InstituteDialogFragment : BaseDialogFragment() {

    private var w: Int = 0
    private var h: Int = 0
    private val screenUtils: ScreenUtils by inject()
    /**
     * Supplies both the row count and each row's label; newInstance replaces it, and an empty list
     * shows no rows.
     */
    private var institutes = ArrayList<Institute>()
    private var title: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置dialog宽高
        w = (screenUtils.screenWidth / 1) - (resources.getDimension(R.dimen.field_margin_m).toInt() * 2)
        // Same sizing as the guest dialog: for a 720 x 1280 screen with a 24 px margin, w = 720 -
        // 48 = 672 and h = 1280 / 1.8 = 711.1, truncated to 711.
        h = (screenUtils.screenHeight / 1.8).toInt()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // No title or background changes are made here, so the base dialog's window styling is
        // kept.
        return super.onCreateDialog(savedInstanceState)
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
        // 设置dialog宽高
        dialog!!.window!!.setLayout(w, h)
    }

    private fun initView() {
        // The heading is the fixed institute hint string.
        requireView().findViewById<MyNoHLTextView>(R.id.txt_title).text = getString(R.string.institute_hint)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager =  LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = InstituteAdapter()
    }

    /**
     * The choice is sent as an event rather than returned, so the caller learns of it only by
     * subscribing to EventChooseInstitute on the same bus; the dialog then closes itself.
     */
    private fun chooseInstitute(institute: Institute){
        bus.post(EventChooseInstitute(institute))
        dismiss()
    }

    inner class InstituteAdapter : RecyclerView.Adapter<InstituteAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_list, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun getItemCount() = institutes.size

        override fun getItemId(position: Int) = position.toLong()

        /**
         * Each position gets its own view type, so holders are never shared between rows.
         */
        override fun getItemViewType(position: Int) = position

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(position: Int) {
                itemView.findViewById<MyNoHLTextView>(R.id.txt_cate).text = institutes[position].institutionName

                itemView.findViewById<LinearLayout>(R.id.btn_desc).setOnClickListener {
                    // The institute is looked up in the list at click time, using the position
                    // captured when the row was bound.
                    val institute = institutes[position]
                    chooseInstitute(institute)
                }
            }
        }
    }

    companion object {
        //用于创建dialog
        fun newInstance(institutes: ArrayList<Institute>): InstituteDialogFragment {
            val myDialogFragment = InstituteDialogFragment()
            // The caller's list is kept by reference, so getItemCount reflects any later changes
            // the caller makes to it.
            myDialogFragment.institutes = institutes
            return myDialogFragment
        }
    }

    /**
     * Posted by chooseInstitute; carries the selected institute to subscribers.
     */
    class EventChooseInstitute(val institute: Institute)
}
