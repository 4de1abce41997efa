package com.lanvitix.android.dld.ui.form.farm.addedit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation

/**
 * A value of "empty" in pictures is a placeholder slot showing the add icon with no delete button.
 * Other entries are either encoded images of new pictures or server paths; an entry that does not
 * decode as an image is loaded from the server.
 */
class FarmAddEditPictureAdapter(
    private var pictures: ArrayList<String>,
    private var appUtil: AppUtil,
    private var onDeleteClick: (position: Int, item: String) -> Unit
) : RecyclerView.Adapter<FarmAddEditPictureAdapter.ViewHolder>() {

    /**
     * Replaces the list reference rather than copying it; every row is rebound.
     */
    fun updateData(pictures: ArrayList<String>) {
        this.pictures = pictures
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = pictures.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return ViewHolder(layoutInflater.inflate(R.layout.item_complain_picture, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val item = pictures[position]
            val imageView = itemView.findViewById<ImageView>(R.id.imageView_photo)
            val deleteView = itemView.findViewById<ImageView>(R.id.imageView_del)
            // A load still pending from the view's previous use would overwrite this one.
            Glide.with(itemView.context).clear(imageView)
            if (item == "empty") {
                imageView.setImageResource(R.mipmap.addvideo)
                // The add icon fills its cell, while real pictures keep their whole frame with
                // FIT_CENTER below.
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                deleteView.visibility = View.GONE
            } else {
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                // Only a null result from decoding falls back to Glide, which treats the item as a
                // server path.
                if (FunctionUtil.decodeStringToBitMap(item, imageView, 450, 450) == null) {
                    Glide.with(itemView.context)
                        .load(appUtil.getDownloadUrl(item))
                        .transform(LimitSizeTransformation(AppConfig.PICTURE_SMALL_LIMIT, AppConfig.PICTURE_SMALL_LIMIT))
                        .placeholder(R.mipmap.defualt_news)
                        .into(imageView)
                }
                deleteView.visibility = View.VISIBLE
            }
            // The listener is set on "empty" slots too, but the delete button is hidden there.
            deleteView.setOnClickListener {
                // adapterPosition gives the row's current place after earlier removals; it is -1
                // while a layout is pending.
                onDeleteClick(adapterPosition, item)
            }
        }
    }
}
