/*
 * Shows a list of ServiceLocation items as item_service rows and opens ServiceDetailActivity with
 * the item's id when a row's button is tapped. Each bind sets the name, loads the image through
 * Glide from appUtil.getDownloadUrl with a size limit and a default picture, and shows the badge
 * only for pinned items. updateData swaps in another list and redraws every row.
 */
package com.lanvitix.android.dld.ui.content.service.list

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation
import com.lanvitix.android.dld.data.model.content.ServiceLocation
import com.lanvitix.android.dld.ui.content.service.detail.ServiceDetailActivity
import kotlinx.android.synthetic.main.item_service.view.*

class ServiceListAdapter(var services: ArrayList<ServiceLocation>, val appUtil: AppUtil) : RecyclerView.Adapter<ServiceListAdapter.ViewHolder>() {

    // Replaces the list reference rather than copying it, and notifyDataSetChanged then rebinds
    // every visible row.
    fun updateData(services: ArrayList<ServiceLocation>) {
        this.services = services
        notifyDataSetChanged()
    }

    override fun getItemCount() = services.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_service, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(services[position])

    override fun getItemId(position: Int) = position.toLong()

    // Using the position as the view type gives each row its own type, so a holder is not reused
    // for another position.
    override fun getItemViewType(position: Int) = position

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(service: ServiceLocation) {
            itemView.txt_name.text = service.name1 ?: ""

            // isNullOrEmpty covers both null and an empty path, so the !! below runs only on a
            // non-empty image path; the placeholder shows until Glide finishes.
            if (service.image.isNullOrEmpty()) {
                itemView.img_place.setImageResource(R.mipmap.defualt_news)
            } else {
                Glide.with(itemView).load(appUtil.getDownloadUrl(service.image!!)).transform(LimitSizeTransformation(AppConfig.PICTURE_LARGE_LIMIT, AppConfig.PICTURE_LARGE_LIMIT)).placeholder(R.mipmap.defualt_news).into(itemView.img_place)
            }

            // Both branches are set because holders are rebound; any pin other than 1, null
            // included, hides the badge.
            if(service.pin == 1){
                itemView.img_recommend.visibility = View.VISIBLE
            }else{
                itemView.img_recommend.visibility = View.GONE
            }

            // The listener captures the bound service, so a tap passes that row's id under the
            // "id" extra.
            itemView.btn_place.setOnClickListener {
                itemView.context.startActivity(Intent(itemView.context, ServiceDetailActivity::class.java).apply {
                    putExtra("id", service.id)
                })
            }
        }
    }

}
