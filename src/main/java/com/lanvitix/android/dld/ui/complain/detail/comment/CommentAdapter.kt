/*
 * Shows a complaint's comments in a RecyclerView, one item_comment row each, with the author name,
 * a formatted date, the text and an optional grid of picture thumbnails. Each bind builds a fresh
 * CommentPictureAdapter for that grid and passes it the grid's horizontal padding, so thumbnail
 * size can be worked out from the screen width. updateData swaps in a whole new list and redraws
 * every row.
 */
package com.lanvitix.android.dld.ui.complain.detail.comment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.util.ScreenUtils
import com.lanvitix.android.dld.common.widget.SpacesItemDecoration
import com.lanvitix.android.dld.data.model.Comment
import kotlinx.android.synthetic.main.item_comment.view.*

class CommentAdapter(
        var comments: ArrayList<Comment>,
        var appUtil: AppUtil,
        var screenUtils: ScreenUtils
) : RecyclerView.Adapter<CommentAdapter.ViewHolder>() {

    var picPreview: ArrayList<String> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view: View = layoutInflater.inflate(R.layout.item_comment, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(comments[position])
    }

    override fun getItemCount(): Int {
        return comments.size
    }

    // Takes the passed list itself as the backing list and redraws all rows, because no per-item
    // change is computed.
    fun updateData(comment: ArrayList<Comment>) {
        comments = comment
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(comment: Comment) {
            // Missing names render as empty text rather than "null".
            itemView.txt_name.text = "${comment.authorProfile?.firstName.orEmpty()} ${comment.authorProfile?.lastName.orEmpty()}"
            // A null createDate leaves the text null; otherwise the string must match the pattern
            // with milliseconds and an offset written like +0700, as XX expects.
            itemView.txt_date.text = comment.createDate?.let {
                FunctionUtil
                        .getDateThaiFromFormat(it,
                                "yyyy-MM-dd'T'HH:mm:ss.SSSXX")
            }
            itemView.txt_comment.text = comment.description

            // A null or empty list hides the grid.
            if (!comment.picturesPath.isNullOrEmpty()) {
                itemView.recyclerView_image.visibility = View.VISIBLE
                // The three columns match the cap of three thumbnails in CommentPictureAdapter, so
                // at most one row of pictures shows.
                itemView.recyclerView_image.layoutManager = GridLayoutManager(itemView.recyclerView_image.context, 3)
                val spacingInPixels = itemView.recyclerView_image.resources.getDimensionPixelSize(R.dimen.spacing_g)
                // Recycled holders already carry the spacing decoration
                if (itemView.recyclerView_image.itemDecorationCount == 0) {
                    itemView.recyclerView_image.addItemDecoration(SpacesItemDecoration(spacingInPixels))
                }

                // The inner padding is handed on so that each thumbnail is a third of the screen
                // width minus that padding, and a new adapter on each bind keeps a recycled row
                // from showing another comment's pictures.
                itemView.recyclerView_image.adapter = comment.picturesPath?.let { CommentPictureAdapter(it, screenUtils, appUtil, itemView.recyclerView_image.paddingLeft + itemView.recyclerView_image.paddingRight) }
            } else {
                itemView.recyclerView_image.visibility = View.GONE
            }
        }
    }
}
