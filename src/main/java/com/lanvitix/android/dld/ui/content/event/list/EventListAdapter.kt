/*
 * Binds a list of events to rows built from the calendar item layout. Each row gets a title, a
 * date text, a thumbnail, and a tap target that opens the event's detail screen. The list is
 * replaced as a whole through updateData, which rebinds every row. Item ids and view types are
 * both the row position. Each bind looks its views up by id and parses dates with an ISO-8601
 * pattern that has milliseconds and an offset.
 */
package com.lanvitix.android.dld.ui.content.event.list

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.data.model.content.Event
import com.lanvitix.android.dld.ui.content.event.detail.EventDetailActivity

class EventListAdapter(var event: ArrayList<Event>, val appUtil: AppUtil) :
        androidx.recyclerview.widget.RecyclerView.Adapter<EventListAdapter.ViewHolder>() {

    /**
     * Swaps the list reference and sends one dataset-changed signal, with no per-item change
     * notices, so every visible row is rebound.
     */
    fun updateData(event: ArrayList<Event>) {
        this.event = event
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return event.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventListAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_calendar, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: EventListAdapter.ViewHolder, position: Int) {
        holder.bind(event[position])
    }

    /**
     * The id follows the slot, not the event, so after a data swap an id can point to a different
     * event.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so a holder is only ever reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(event: Event) {

            itemView.findViewById<MyNoHLTextView>(R.id.txt_title).text = event.title ?: ""

            // There are three cases. If both dates are present, the row shows a single date or a
            // range. If only the start is present, the row shows the start. If only the end is
            // present, or neither, the row shows "-".
            if (event.startDate.isNullOrEmpty() || event.endDate.isNullOrEmpty()) {
                if (!event.startDate.isNullOrEmpty()) {
                    val date = FunctionUtil.getDateThaiFromFormat(event.startDate!!, "yyyy-MM-dd'T'HH:mm:ss.SSSXX")
                    itemView.findViewById<MyNoHLTextView>(R.id.txt_date).text = date
                } else {
                    itemView.findViewById<MyNoHLTextView>(R.id.txt_date).text = "-"
                }

            } else {
                var date = FunctionUtil.getDateThaiFromFormat(event.startDate!!, "yyyy-MM-dd'T'HH:mm:ss.SSSXX")
                val endDate = FunctionUtil.getDateThaiFromFormat(event.endDate!!, "yyyy-MM-dd'T'HH:mm:ss.SSSXX")

                // Equal formatted texts mean the start and end fall on what the formatter renders
                // as the same date, so one date is shown.
                if (date == endDate) {
                    itemView.findViewById<MyNoHLTextView>(R.id.txt_date).text = date
                } else {
                    // Range: first two words of the start date, then the full end date
                    date = date.split(" ")[0] + " " + date.split(" ")[1]
                    // For example, a start text of words "a b c" and an end text "x y z" give "a b
                    // - x y z".
                    date += " - $endDate"

                    itemView.findViewById<MyNoHLTextView>(R.id.txt_date).text = date
                }
            }

            // A missing or empty path shows the default image. Otherwise Glide loads the download
            // URL built by appUtil, capped to the large picture limit, with the default image as
            // placeholder.
            if (event.thumbnailsPath.isNullOrEmpty())
                itemView.findViewById<ImageView>(R.id.img_item)
                    .setImageResource(R.mipmap.defualt_news)
            else {
                Glide.with(itemView)
                        .load(appUtil.getDownloadUrl(event.thumbnailsPath!!))
                        .transform(LimitSizeTransformation(AppConfig.PICTURE_LARGE_LIMIT, AppConfig.PICTURE_LARGE_LIMIT))
                        .placeholder(R.mipmap.defualt_news)
                        .into(itemView.findViewById(R.id.img_item))
            }

            // The listener captures this row's event, so the "id" extra is always the bound
            // event's id.
            itemView.findViewById<RelativeLayout>(R.id.btn_desc).setOnClickListener {
                val intent = Intent(itemView.context, EventDetailActivity::class.java)
                intent.putExtra("id", event.id)
                itemView.context.startActivity(intent)
            }
        }

    }
}
