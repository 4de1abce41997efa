/*
 * Binds each picture path to a square cell sized from screenUtils and loads a thumbnail through
 * Glide from appUtil.getDownloadUrl, capped at AppConfig.PICTURE_SMALL_LIMIT on both sides. A tap
 * opens StfalconImageViewer over allImages, which loads each page from its download URL. The
 * viewer's start index is found by treating pictures as the tail of allImages.
 */
package com.lanvitix.android.dld.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.stfalcon.imageviewer.StfalconImageViewer
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.util.ScreenUtils
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation
import kotlinx.android.synthetic.main.item_picture.view.*
import kotlin.math.ceil

/**
 * Three-column grid of a content's pictures. A tap opens the full-screen viewer over allImages,
 * which holds the pictures at its end (after the cover, if any), at the tapped picture.
 */
class PictureAdapter(
        pictures: ArrayList<String>?,
        private val allImages: ArrayList<String>,
        private val screenUtils: ScreenUtils,
        private val appUtil: AppUtil
) : RecyclerView.Adapter<PictureAdapter.ViewHolder>() {

    /**
     * A null list becomes an empty one, so the grid shows no cells instead of failing.
     */
    private val pictures: ArrayList<String> = pictures ?: ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_picture, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int = pictures.size

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so a holder is only ever reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            // Rounding up lets three cells cover the whole width, e.g. a 1081 px wide screen gives
            // ceil(360.33) = 361.
            val size: Int = ceil(screenUtils.screenWidth / 3.0).toInt()
            itemView.img_cover.layoutParams.height = size
            itemView.img_cover.layoutParams.width = size

            Glide.with(itemView.context)
                    .load(appUtil.getDownloadUrl(pictures[position]))
                    .transform(LimitSizeTransformation(AppConfig.PICTURE_SMALL_LIMIT, AppConfig.PICTURE_SMALL_LIMIT))
                    .placeholder(R.mipmap.defualt_news)
                    .into(itemView.img_cover)

            // Every picture is shown, so the "+N" badge of the comment grid stays hidden
            itemView.llmore.visibility = View.GONE

            // The start index maps the tapped cell onto allImages, e.g. a cover plus 3 pictures
            // (size 4) with position 1 tapped gives 4 - 3 + 1 = 2, the second picture.
            itemView.llpic.setOnClickListener {
                StfalconImageViewer.Builder(itemView.context, allImages) { view, image ->
                    Glide.with(itemView.context)
                            .load(appUtil.getDownloadUrl(image))
                            .into(view)
                }
                        .withStartPosition(allImages.size - pictures.size + position)
                        .show()
            }
        }
    }
}
