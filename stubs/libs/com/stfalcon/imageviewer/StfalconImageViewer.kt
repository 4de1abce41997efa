// Stand-in for stfalcon's image viewer (not served here): a full-screen dialog paging through the
// images, each loaded into an ImageView by the caller's loader.
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * Pages through the images in a ViewPager2 of plain ImageViews, each filled by the builder's
 * loader and opened at the start position; unlike stfalcon's viewer, the pages cannot be zoomed.
 */
class StfalconImageViewer<T> private constructor(builder: Builder<T>) {

    private val dialog = Dialog(builder.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)

    init {
        val pager = ViewPager2(builder.context)
        pager.setBackgroundColor(Color.BLACK)
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = builder.images.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
                builder.imageLoader(holder.itemView as ImageView, builder.images[position])
        }
        pager.setCurrentItem(builder.startPosition, false)
        dialog.setContentView(pager)
    }

    class Builder<T>(internal val context: Context, internal val images: List<T>, internal val imageLoader: (ImageView, T) -> Unit) {
        internal var startPosition = 0

        fun withStartPosition(position: Int) = apply { startPosition = position }

        fun show() = StfalconImageViewer(this).also { it.dialog.show() }
    }
}
