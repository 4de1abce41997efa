/*
 * Binds each PublicService to a list row with its image, title and a button. The image is loaded
 * through Glide from a download URL built by AppUtil and capped in size, and items without an
 * image get a default picture. The button opens the item's url in whatever app handles
 * ACTION_VIEW. updateData swaps the backing list and redraws every row.
 */
package com.lanvitix.android.dld.ui.service

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation
import com.lanvitix.android.dld.data.model.PublicService
import kotlinx.android.synthetic.main.item_public_service.view.*

class PublicServiceAdapter(var publicServices: ArrayList<PublicService>, val appUtil: AppUtil) : RecyclerView.Adapter<PublicServiceAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_public_service, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position always comes from RecyclerView and stays below getItemCount, so indexing
        // cannot go out of range.
        val content = publicServices[position]
        holder.bind(content)
    }

    override fun getItemCount() = publicServices.size

    fun updateData(publicServices: ArrayList<PublicService>) {
        this.publicServices = publicServices
        // Rebinds all visible rows without diffing, which also covers the case where the same list
        // instance has only grown.
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(publicService: PublicService) = with(itemView) {
            // The else branch matters because rows are recycled: without it, a reused row would
            // keep the previous item's picture.
            if (!publicService.image.isNullOrBlank()) {
                Glide.with(this)
                        .load(appUtil.getDownloadUrl(publicService.image))
                        .transform(LimitSizeTransformation(AppConfig.PICTURE_LARGE_LIMIT, AppConfig.PICTURE_LARGE_LIMIT))
                        .placeholder(R.color.grey)
                        .into(image_publicService)
            } else {
                image_publicService.setImageResource(R.mipmap.defualt_news)
            }
            if (!publicService.title.isNullOrEmpty())
                title_publicService.text = publicService.title
            // The listener is replaced on every bind so a recycled row opens the url of the item
            // it now shows.
            btn_publicService.setOnClickListener {
                if (!publicService.url.isNullOrBlank()) {
                    var url = publicService.url
                    var intent = Intent(Intent.ACTION_VIEW)
                    // Links without a scheme are opened over https
                    if (!url.startsWith("http")) {
                        intent.data = Uri.parse("https://$url")
                    } else {
                        intent.data = Uri.parse(url)
                    }
                    context.startActivity(intent)
                }
            }
        }
    }
}
