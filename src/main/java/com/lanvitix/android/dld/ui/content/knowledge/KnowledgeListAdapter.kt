/*
 * Binds knowledge items to grid cells: each cell shows the title, a coloured label for the media
 * type code and a thumbnail, and its button opens the item in a way that depends on that code.
 * Codes "1" to "4" open a PDF viewer intent, the in-app video preview, a full-screen image viewer
 * or a browser intent; any other code shows a blank label and ignores the click. The activity owns
 * the list: it builds the adapter with the first page and later hands it whole new lists through
 * updateData. Every media path goes through AppUtil.getDownloadUrl before loading, except the web
 * link, which is opened as stored.
 */
package com.lanvitix.android.dld.ui.content.knowledge

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.stfalcon.imageviewer.StfalconImageViewer
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.data.model.content.Knowledge
import com.lanvitix.android.dld.ui.preview.video.VideoPreviewActivity

class KnowledgeListAdapter(
        var knowledge: ArrayList<Knowledge>,
        val appUtil: AppUtil
) : RecyclerView.Adapter<KnowledgeListAdapter.ViewHolder>() {

    /**
     * Replaces the list reference rather than copying into it, and redraws every row, since no
     * changed item ranges are reported.
     */
    fun updateData(knowledge: ArrayList<Knowledge>) {
        this.knowledge = knowledge
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return knowledge.size
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_knowledge, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(knowledge[position])
    }

    /**
     * Ids are just positions, so they do not follow an item when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position; onCreateViewHolder ignores the type and inflates the same layout for all.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(knowledge: Knowledge) {

            // A null title shows "-". Every branch below sets both the label text and its colour,
            // so a reused cell never keeps the previous item's label.
            itemView.findViewById<MyNoHLTextView>(R.id.txt_title).text = knowledge.title
                    ?: "-"

            when (knowledge.mediaType) {
                "1" -> {
                    itemView.findViewById<MyNoHLTextView>(R.id.txt_rebel).text = this@ViewHolder.itemView.context.resources.getString(R.string.kn_pdf)
                    itemView.findViewById<MyNoHLTextView>(R.id.txt_rebel).setBackgroundColor(ContextCompat.getColor(this@ViewHolder.itemView.context, R.color.bg_pdf))
                }
                "2" -> {
                    itemView.findViewById<MyNoHLTextView>(R.id.txt_rebel).text = this@ViewHolder.itemView.context.resources.getString(R.string.kn_video)
                    itemView.findViewById<MyNoHLTextView>(R.id.txt_rebel).setBackgroundColor(ContextCompat.getColor(this@ViewHolder.itemView.context, R.color.bg_video))
                }
                "3" -> {
                    itemView.findViewById<MyNoHLTextView>(R.id.txt_rebel).text = this@ViewHolder.itemView.context.resources.getString(R.string.kn_Image)
                    itemView.findViewById<MyNoHLTextView>(R.id.txt_rebel).setBackgroundColor(ContextCompat.getColor(this@ViewHolder.itemView.context, R.color.bg_image))
                }
                "4" -> {
                    itemView.findViewById<MyNoHLTextView>(R.id.txt_rebel).text = this@ViewHolder.itemView.context.resources.getString(R.string.kn_web)
                    itemView.findViewById<MyNoHLTextView>(R.id.txt_rebel).setBackgroundColor(ContextCompat.getColor(this@ViewHolder.itemView.context, R.color.bg_web))
                }
                else -> {
                    // Unknown or null codes clear the label and use the neutral colour.
                    itemView.findViewById<MyNoHLTextView>(R.id.txt_rebel).text = ""
                    itemView.findViewById<MyNoHLTextView>(R.id.txt_rebel).setBackgroundColor(ContextCompat.getColor(this@ViewHolder.itemView.context, R.color.dld40))
                }
            }


            // A missing or empty path shows the bundled default image; otherwise Glide loads the
            // download URL capped at 600 by 600, showing the same default until it arrives.
            if (knowledge.thumbnailsPath == null || knowledge.thumbnailsPath!!.isEmpty()) {
                itemView.findViewById<ImageView>(R.id.img_book).setImageResource(R.mipmap.defualt_news)
            } else {
                Glide.with(itemView)
                        .load( appUtil.getDownloadUrl(knowledge.thumbnailsPath!!))
                        .transform(LimitSizeTransformation(600, 600))
                        .placeholder(R.mipmap.defualt_news)
                        .into(itemView.findViewById(R.id.img_book))
            }

            // The click listener is reset on each bind and captures this item, so a reused cell
            // opens its current item.
            itemView.findViewById<LinearLayout>(R.id.btn_desc).setOnClickListener {
                when (knowledge.mediaType) {
                    "1" -> try {
                        val urlString = appUtil.getDownloadUrl(knowledge.filesPath)
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(urlString), "application/pdf")
                        itemView.context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    "2" -> {
                        // The video activity gets the full download URL under "filePath" and
                        // "online" under "mode"; unlike the PDF and web cases, this start is not
                        // wrapped in a try.
                        val i = Intent(itemView.context, VideoPreviewActivity::class.java)
                        i.putExtra("filePath", appUtil.getDownloadUrl(knowledge.videoPath))
                        i.putExtra("mode", "online")
                        itemView.context.startActivity(i)
                    }
                    "3" -> {
                        // The viewer gets a one-item list, so it starts and stays on this image;
                        // the image string becomes a download URL only when the viewer loads it.
                        val images = arrayListOf<String>()
                        images.add(knowledge.imagePath)
                        StfalconImageViewer.Builder(itemView.context, images) { view, image ->
                            Glide.with(itemView.context).load(appUtil.getDownloadUrl(image)).into(view)
                        }.withStartPosition(0).show()
                    }
                    "4" -> try {
                        // The stored url is opened as is, without getDownloadUrl; a failure to
                        // start is printed and otherwise ignored.
                        val i = Intent(Intent.ACTION_VIEW, Uri.parse(knowledge.url))
                        itemView.context.startActivity(i)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
