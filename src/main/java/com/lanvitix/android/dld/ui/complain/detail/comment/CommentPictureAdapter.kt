/*
 * Fills a comment's picture grid with square thumbnails loaded through Glide, showing no more than
 * three, and opens a full-screen StfalconImageViewer over all the comment's pictures when a cell
 * is tapped. The side length of a thumbnail comes from the screen width minus the parent grid's
 * padding. When there are more than three pictures, the third cell overlays a "+N" count of the
 * hidden ones.
 */
package com.lanvitix.android.dld.ui.complain.detail.comment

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

class CommentPictureAdapter(
        private var pictures: ArrayList<String>,
        private val screenUtils: ScreenUtils,
        private val appUtil: AppUtil,
        private val padding: Int
) : RecyclerView.Adapter<CommentPictureAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_picture, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    // At most three thumbnails; the third shows how many more there are
    override fun getItemCount(): Int = if (pictures.size <= 3) {
        pictures.size
    } else {
        3
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position as the view type gives each of the three cells its own type, so
     * RecyclerView only reuses a holder for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            // This is one third of the usable width, rounded up: a 1080-pixel screen with 40
            // pixels of padding gives ceil(1040 / 3.0) = 347.
            val size: Int = ceil(((screenUtils.screenWidth - padding) / 3.0)).toInt()
            itemView.img_cover.layoutParams.height = size
            itemView.img_cover.layoutParams.width = size

            Glide.with(itemView.context)
                    .load(appUtil.getDownloadUrl(pictures[position]))
                    .transform(LimitSizeTransformation(AppConfig.PICTURE_SMALL_LIMIT, AppConfig.PICTURE_SMALL_LIMIT))
                    .placeholder(R.mipmap.defualt_news)
                    .into(itemView.img_cover)

            if (pictures.size > 3 && position == 2) {
                itemView.llmore.visibility = View.VISIBLE
                // With five pictures this shows "+2" over the third thumbnail, followed on a new
                // line by the pic_count string.
                itemView.txt_count.text = "+${pictures.size - 3}\n${itemView.resources.getString(R.string.pic_count)}"
            } else {
                itemView.llmore.visibility = View.GONE
            }

            itemView.llpic.setOnClickListener {
                // The viewer gets the full list, not just the three cells shown, and opens at the
                // tapped position, so the hidden pictures can also be reached in the viewer.
                StfalconImageViewer.Builder(itemView.context, pictures) { view, image ->
                    Glide.with(itemView.context)
                            .load(appUtil.getDownloadUrl(image))
                            .into(view)
                }
                        .withStartPosition(position)
                        .show()
            }
        }
    }
}
