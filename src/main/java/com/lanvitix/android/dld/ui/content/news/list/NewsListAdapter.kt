/*
 * Shows each News item as a row with its title, its date in Thai form, a thumbnail and a pin
 * badge. Tapping the row opens the news detail screen. The fragment hands in the list, and
 * updateData swaps it for a new one and redraws all rows. Each row is inflated in
 * onCreateViewHolder and filled by ViewHolder.bind, which uses appUtil to build the image download
 * URL.
 */
package com.lanvitix.android.dld.ui.content.news.list

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.data.model.content.News
import com.lanvitix.android.dld.ui.content.news.detail.NewsDetailActivity

/**
 * Rows are read straight from news by position, so getItemCount and onBindViewHolder always
 * reflect whatever list was last assigned.
 */
class NewsListAdapter(
    var news: ArrayList<News>,
    val appUtil: AppUtil
) : RecyclerView.Adapter<NewsListAdapter.ViewHolder>() {

    /**
     * Replaces the whole list and redraws every row; category is accepted but not used here.
     */
    fun updateData(category: String, news: ArrayList<News>) {
        this.news = news
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return news.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(news[position])
    }

    /**
     * The id is just the row index, so it only stays tied to an item while the list order stays
     * the same.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so a holder is only reused for the row at the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(news: News) {

            itemView.apply {
                // A null title becomes an empty string, and a null createDate leaves the date text
                // null.
                findViewById<MyNoHLTextView>(R.id.txt_title).text = news.title ?: ""
                findViewById<MyNoHLTextView>(R.id.txt_date).text =
                    news.createDate?.let {
                        FunctionUtil.getDateThaiFromFormat(
                            it,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
                        )
                    }
                // Without a thumbnail path the default news image is set directly. This also
                // clears any image left from an earlier bind of the view.
                if (!news.thumbnailsPath.isNullOrEmpty()) {

                    // Glide scales the image down to PICTURE_LARGE_LIMIT on both sides and shows
                    // the default image while it loads.
                    Glide.with(this)
                        .load(appUtil.getDownloadUrl(news.thumbnailsPath!!))
                        .transform(
                            LimitSizeTransformation(
                                AppConfig.PICTURE_LARGE_LIMIT,
                                AppConfig.PICTURE_LARGE_LIMIT
                            )
                        )
                        .placeholder(R.mipmap.defualt_news)
                        .into(findViewById<ImageView>(R.id.img_video))
                } else {
                    findViewById<ImageView>(R.id.img_video).setImageResource(R.mipmap.defualt_news)
                }

                // Only pin == 1 shows the recommend badge; every other value hides it and frees
                // its space.
                if (news.pin == 1) {
                    findViewById<ImageView>(R.id.img_recommend).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.img_recommend).visibility = View.GONE
                }

                // The detail screen gets only the news id under "id", not the rest of the item.
                findViewById<RelativeLayout>(R.id.btn_desc).setOnClickListener {
                    val intent = Intent(context, NewsDetailActivity::class.java)
                    intent.putExtra("id", news.id)
                    context.startActivity(intent)
                }
            }
        }
    }


}
