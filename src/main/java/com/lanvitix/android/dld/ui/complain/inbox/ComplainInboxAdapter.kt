/*
 * Binds complaint records to RecyclerView rows, filling each row from one Complain. Each row shows
 * the id, a status text, colour and dot taken from the last status entry, the description rendered
 * as HTML with clickable web links, the last editor's name, the update date, and a button that
 * opens the staff detail screen. The list is swapped whole through updateData, and every row is
 * rebound.
 */
package com.lanvitix.android.dld.ui.complain.inbox

import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.data.model.Complain
import com.lanvitix.android.dld.ui.complain.detail.staff.ComplainDetailStaffActivity
import kotlinx.android.synthetic.main.item_complain_history.view.*

class ComplainInboxAdapter(
    var complain: ArrayList<Complain>,
    val appUtil: AppUtil
) : RecyclerView.Adapter<ComplainInboxAdapter.ViewHolder>() {

    // Keeps the given list itself, not a copy, and redraws every row because no per-item change is
    // reported.
    fun updateData(complain: ArrayList<Complain>) {
        this.complain = complain
        notifyDataSetChanged()
    }

    override fun getItemCount() = complain.size

    override fun getItemId(position: Int) = position.toLong()

    // Each position is its own view type, so a holder is never reused at another position and each
    // position inflates its own row.
    override fun getItemViewType(position: Int) = position

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_complain_history, parent,
            false
        )
    )

    override fun onBindViewHolder(
        holder: ComplainInboxAdapter.ViewHolder, position: Int
    ) {
        holder.bind(complain[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(complain: Complain) {
            itemView.txt_no.text = complain.complainId
            // The current status is the last entry of statusComplains; a null or empty list gives
            // null and falls to the else branch, which looks like code 0.
            when (complain.statusComplains?.lastOrNull()?.statusCode) {
                0 -> {
                    itemView.txt_status.text = itemView.resources.getString(R.string.comp_st_status1)
                    itemView.txt_status.setTextColor(itemView.resources.getColor(R.color.status1))
                    itemView.dot.background = itemView.resources.getDrawable(R.drawable.circle_status1)
                }
                1 -> {
                    itemView.txt_status.text = itemView.resources.getString(R.string.comp_st_status2)
                    itemView.txt_status.setTextColor(itemView.resources.getColor(R.color.status2))
                    itemView.dot.background = itemView.resources.getDrawable(R.drawable.circle_status2)
                }
                2 -> {
                    itemView.txt_status.text = itemView.resources.getString(R.string.comp_st_status3)
                    itemView.txt_status.setTextColor(itemView.resources.getColor(R.color.status3))
                    itemView.dot.background = itemView.resources.getDrawable(R.drawable.circle_status3)
                }
                3 -> {
                    itemView.txt_status.text = itemView.resources.getString(R.string.comp_st_status5)
                    itemView.txt_status.setTextColor(itemView.resources.getColor(R.color.status4))
                    itemView.dot.background = itemView.resources.getDrawable(R.drawable.circle_status4)
                }
                else -> {
                    itemView.txt_status.text = itemView.resources.getString(R.string.comp_st_status1)
                    itemView.txt_status.setTextColor(itemView.resources.getColor(R.color.status1))
                    itemView.dot.background = itemView.resources.getDrawable(R.drawable.circle_status1)
                }
            }
            complain.description?.let { description ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From API 24 the flags overload is used; older versions only offer the
                    // single-argument form.
                    itemView.txt_desc.text = Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    itemView.txt_desc.text = Html.fromHtml(description)
                }
                // Runs after the text is set so URLs in the rendered text become clickable; only
                // web URLs are linked.
                Linkify.addLinks(itemView.txt_desc, Linkify.WEB_URLS)
            }
            if (complain.statusComplains.isNullOrEmpty()) {
                itemView.txt_responsible.text = "-"
            } else {
                // String templates print a missing profile or name part as "null", so a null
                // editByProfile gives "null null" and the undefined text is shown below.
                val responsible = "${complain.statusComplains?.last()?.editByProfile?.firstName} ${complain.statusComplains?.last()?.editByProfile?.lastName}"
                if (responsible.contains("null")) {
                    itemView.txt_responsible.text = itemView.resources.getString(R.string.undefined)
                } else {
                    itemView.txt_responsible.text = responsible
                }
            }
            complain.updateDate?.let {
                // The input must carry milliseconds and a zone offset without a colon, such as
                // +0700 or Z.
                itemView.txt_date.text = FunctionUtil.getDateThaiFromFormat(
                    it, "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
                )
            }
            // The listener captures the record bound here, and a rebind replaces it.
            itemView.btn_complain.setOnClickListener {
                val intent = Intent(itemView.context, ComplainDetailStaffActivity::class.java)
                // The detail screen receives the record's id under the key "id", not complainId.
                intent.putExtra("id", complain.id)
                itemView.context.startActivity(intent)
            }
            // Hide delete button
            itemView.btn_delete.visibility = View.GONE
        }
    }
}
