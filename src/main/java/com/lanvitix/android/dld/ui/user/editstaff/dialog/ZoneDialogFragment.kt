/*
 * Shows a dialog listing nine fixed zone names in a vertical RecyclerView, titled from its
 * arguments, and reports the tapped name by posting an EventChooseZone on the base class's bus
 * before closing. Size is computed in onCreate, the list is filled and bound in onViewCreated, and
 * the window is resized in onResume, once the dialog exists. Build it with newInstance so the
 * title argument is present, since onCreate reads it with requireArguments.
 */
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

class ZoneDialogFragment : BaseDialogFragment() {

    /**
     * Window width and height in pixels, computed once in onCreate and applied in onResume.
     */
    private var w = 0
    private var h = 0

    private val screenUtils : ScreenUtils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = requireArguments().getString("title", "")
        // Full screen width less one field_margin_m on each side; for example, 1080 with a 16 px
        // margin gives 1080 - 32 = 1048.
        w = (screenUtils.screenWidth / 1) - resources.getDimension(R.dimen.field_margin_m).toInt() * 2
        // Screen height divided by 1.8 and truncated, so 1920 gives 1066.
        h = (screenUtils.screenHeight / 1.8).toInt()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The no-title feature has to be requested here, before the dialog's content is set,
        // because window features cannot be requested afterwards.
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
        // Names are appended in order, so a row's adapter position is also its index in zoneName.
        this.zoneName.add("สำนักงานปศุสัตว์เขต 1")
        this.zoneName.add("สำนักงานปศุสัตว์เขต 2")
        this.zoneName.add("สำนักงานปศุสัตว์เขต 3")
        this.zoneName.add("สำนักงานปศุสัตว์เขต 4")
        this.zoneName.add("สำนักงานปศุสัตว์เขต 5")
        this.zoneName.add("สำนักงานปศุสัตว์เขต 6")
        this.zoneName.add("สำนักงานปศุสัตว์เขต 7")
        this.zoneName.add("สำนักงานปศุสัตว์เขต 8")
        this.zoneName.add("สำนักงานปศุสัตว์เขต 9")
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Set after the dialog has been shown, so these pixel sizes take effect on its window.
        dialog!!.window!!.setLayout(w, h)
    }

    companion object {
        fun newInstance(title: String) : ZoneDialogFragment {
            val dialog = ZoneDialogFragment()
            // The title goes in the arguments, which a fragment recreated by the system gets back.
            dialog.arguments = Bundle().apply { putString("title", title) }
            return dialog
        }
    }

    /**
     * Backing list for the adapter, which reads its size and entries directly rather than holding
     * a copy.
     */
    private val zoneName = ArrayList<String>()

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
            return zoneName.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            @SuppressLint("SetTextI18n")
            fun bind(position: Int) {

                itemView.findViewById<MyNoHLTextView>(R.id.txt_cate).text = zoneName[position]
                itemView.findViewById<LinearLayout>(R.id.btn_desc).setOnClickListener {
                    // Reads the name at the position captured when this row was bound, then hands
                    // it to chooseZone.
                    chooseZone(this@ZoneDialogFragment.zoneName[position])
                }
            }
        }
    }

    /**
     * Posts the selection first and then closes the dialog.
     */
    private fun chooseZone(name: String) {
        bus.post(EventChooseZone(name))
        dismiss()
    }

    inner class EventChooseZone(val zoneName : String)

}
