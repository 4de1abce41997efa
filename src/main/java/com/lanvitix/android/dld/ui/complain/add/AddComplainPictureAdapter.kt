/*
 * Binds a list of picture strings to the cells of a RecyclerView. The marker "empty" draws an add
 * placeholder with no delete icon. Every other entry is treated either as a remote key, loaded
 * through Glide from appUtil's download URL with a size limit, or as a string that FunctionUtil
 * decodes into the view. The single isUrl flag picks between these for the whole list. Delete taps
 * only report a position through onDeleteClick, so the caller owns removal and then calls
 * updateData.
 */
package com.lanvitix.android.dld.ui.complain.add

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

class AddComplainPictureAdapter(
    private var pictures: ArrayList<String>,
    private var isUrl: Boolean,
    private var  appUtil: AppUtil,
    private var onDeleteClick:  (position: Int) -> Unit
) : RecyclerView.Adapter<AddComplainPictureAdapter.ViewHolder>() {

    fun updateData(pictures: ArrayList<String>) {
        // This stores the caller's list reference, and notifyDataSetChanged rebinds every cell,
        // since no finer change information is given.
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
            // Entries are compared by value against the literal "empty", so any list slot holding
            // that word becomes the add tile.
            if (pictures[position] == "empty") {
                // A remote load still pending for this recycled view is dropped first.
                Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.imageView_photo))
                itemView.findViewById<ImageView>(R.id.imageView_photo).setImageResource(R.mipmap.addvideo)
                itemView.findViewById<ImageView>(R.id.imageView_photo).scaleType = ImageView.ScaleType.CENTER_CROP
                itemView.findViewById<ImageView>(R.id.imageView_del).visibility = View.GONE
            } else {
                // Remote images are limited to AppConfig.PICTURE_SMALL_LIMIT on both sides and
                // show a default news image while loading.
                if (isUrl) {
                    Glide.with(itemView.context)
                        .load(appUtil.getDownloadUrl(pictures[position]))
                        .transform(LimitSizeTransformation(AppConfig.PICTURE_SMALL_LIMIT, AppConfig.PICTURE_SMALL_LIMIT))
                        .placeholder(R.mipmap.defualt_news)
                        .into(itemView.findViewById<ImageView>(R.id.imageView_photo))
                    itemView.findViewById<ImageView>(R.id.imageView_del).visibility = View.VISIBLE
                } else {
                    Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.imageView_photo))
                    // Clearing first keeps a late remote load from a previous binding of this
                    // recycled view from replacing the decoded image. The decode asks for 450 by
                    // 450, and FIT_CENTER shows the whole picture, where the add tile uses
                    // CENTER_CROP.
                    FunctionUtil.decodeStringToBitMap(pictures[position], itemView.findViewById(R.id.imageView_photo), 450, 450)
                    itemView.findViewById<ImageView>(R.id.imageView_photo).scaleType = ImageView.ScaleType.FIT_CENTER
                    itemView.findViewById<ImageView>(R.id.imageView_del).visibility = View.VISIBLE
                }
            }
            // The listener is replaced on every bind and captures the position passed to this
            // bind. It is also set on the add tile, where the delete icon is hidden.
            itemView.findViewById<ImageView>(R.id.imageView_del).setOnClickListener {
                onDeleteClick(position)
            }
        }
    }
}
