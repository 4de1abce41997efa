/*
 * Shows a list of banners as pages of a RecyclerView-based pager and turns a tap on a banner into
 * either a popup callback or an external link. onCreateViewHolder inflates one item_banner_home
 * view per page. onBindViewHolder passes the banner at that position to BannerViewHolder.bind,
 * which loads the image and attaches the click handler.
 */
package com.lanvitix.android.dld.ui.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation
import com.lanvitix.android.dld.data.model.content.Banner

/**
 * The adapter reads banners by index and size only; onPopupShow is called for banners flagged
 * isPopUp.
 */
class BannerPagerAdapter(
    private val banners: ArrayList<Banner>,
    private val appUtil: AppUtil,
    private var onPopupShow: (banner: Banner) -> Unit
) : RecyclerView.Adapter<BannerPagerAdapter.BannerViewHolder>() {

    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(banner: Banner) {

            // The download URL is built only when imageBanner is non-null, so a banner without an
            // image never calls appUtil.getDownloadUrl.
            val imageBannerUrl = banner.imageBanner?.let {
                appUtil.getDownloadUrl(it)
            }

            // An empty string gets the same path as null, so an empty imageBanner never reaches
            // Glide.
            if (!banner.imageBanner.isNullOrEmpty()) {
                // Glide caps the image at PICTURE_LARGE_LIMIT in both width and height through
                // LimitSizeTransformation and shows the placeholder while it loads.
                Glide.with(itemView.context)
                    .load(imageBannerUrl)
                    .transform(LimitSizeTransformation(AppConfig.PICTURE_LARGE_LIMIT, AppConfig.PICTURE_LARGE_LIMIT))
                    .placeholder(R.mipmap.defualt_news)
                    .into(itemView.findViewById<ImageView>(R.id.image))
            } else {
                // The placeholder is set explicitly so a recycled view does not keep the previous
                // banner's image.
                itemView.findViewById<ImageView>(R.id.image).setImageResource(R.mipmap.defualt_news)
            }

            itemView.findViewById<ImageView>(R.id.image).setOnClickListener {
                // isPopUp is checked first, so a popup banner never opens its url even when it has
                // one.
                if (banner.isPopUp) {

                    onPopupShow.invoke(banner)

                } else if (!banner.url.isNullOrEmpty()) {
                    // Opens the URL in whatever app handles ACTION_VIEW; a link no app handles does nothing.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(banner.url)
                    try {
                        itemView.context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // The exception is only printed, so the tap does nothing visible to the
                        // user.
                        e.printStackTrace()
                    }
                }

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        return BannerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_banner_home, parent, false)
        )
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        // position comes from RecyclerView and lies within 0 until getItemCount(), which is
        // banners.size.
        val banner = banners[position]
        holder.bind(banner)
    }

    override fun getItemCount(): Int {
        return banners.size
    }

}
