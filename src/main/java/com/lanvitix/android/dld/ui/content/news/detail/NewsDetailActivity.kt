/*
 * Shows one news item: the screen reads an id from the launching intent, asks NewsDetailViewModel
 * to load it, and redraws itself whenever the news LiveData emits. The loading LiveData drives the
 * progress bar, and the alert LiveData drives toasts and the session time-out. setData fills the
 * text fields, the author avatar and the HTML body in a WebView. It also sets up a cover image
 * that opens a full-screen gallery, a picture grid, an optional YouTube player and an optional
 * external link button.
 */
package com.lanvitix.android.dld.ui.content.news.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.annotation.Nullable
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.stfalcon.imageviewer.StfalconImageViewer
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.adapter.PictureAdapter
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation
import com.lanvitix.android.dld.common.widget.SpacesItemDecoration
import com.lanvitix.android.dld.data.model.content.News
import com.lanvitix.android.dld.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_detail_news.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class NewsDetailActivity : BaseActivity() {
    private var isPopupShow = false
    /**
     * Resolved through Koin on first access; the synchronized lazy makes every later access return
     * the same instance.
     */
    private val newsDetailViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel<NewsDetailViewModel>()
    }
    /**
     * Stays empty when the intent carries no usable id, and then no load is requested.
     */
    private var contentId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_news)
        initActivity()
    }

    override fun init() {
        val bundle = this.intent.extras
        // All three checks guard the !! below; a missing bundle, a missing key or a null or empty
        // value leaves the screen with no load request and so with no data.
        if (bundle != null && bundle.containsKey("id") && !bundle.getString("id").isNullOrEmpty()) {
            contentId = bundle.getString("id")!!
            newsDetailViewModel.loadNewsById(contentId)
            // Tags later crash reports with the id of the news being shown.
            FirebaseCrashlytics.getInstance().setCustomKey("idNewsDetail", contentId)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setObserver() {
        newsDetailViewModel.loading.observe(this, Observer {
            if (it) {
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }
        })
        newsDetailViewModel.alertMessage.observe(this, Observer {
            // Order matters, because a message holding both markers is treated as a resource
            // reference; Resource: messages name a string resource resolved by FunctionUtil, and
            // ONSTO messages pass only the text after the marker to the session time-out handler.
            when {
                it.contains("Resource:") -> Toast.makeText(this, getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
                it.contains("ONSTO") -> appUtil.sessionTimeOut(this, it.substringAfter("ONSTO"))
                else -> Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        })
        // Each emission redraws the whole screen through setData.
        newsDetailViewModel.news.observe(this, Observer {
            setData(it)
        })
    }

    override fun setViewListener() {
    }

    @SuppressLint("SetTextI18n")
    private fun setData(content: News) {
        txt_title.setText(content.title)
        val authorProfile = content.authorProfile
        // First and last name are joined with one space; a null profile clears the field.
        txt_publisher_c.setText(if (authorProfile != null) "${authorProfile.firstName} ${authorProfile.lastName}" else null)
        val createDate = content.createDate
        // The pattern expects three fractional second digits and a numeric zone offset such as
        // +0700.
        txt_date_c.setText(if (createDate != null) FunctionUtil.getDateThaiFromFormat(createDate, "yyyy-MM-dd'T'HH:mm:ss.SSSXX") else null)
        val view = content.cntView
        // Reads as the read_content label, the count, then the count label; a null count clears
        // the field.
        txt_view_c.setText(if (view != null) "${getString(R.string.read_content)} $view ${getString(R.string.count)}" else null)
        // A profile image path goes through getDownloadUrl and is downscaled to the small limit;
        // with no path the avatar resource is set directly.
        if (!content.authorProfile?.imageProfile.isNullOrEmpty()) {
            Glide.with(this@NewsDetailActivity)
                .load(appUtil.getDownloadUrl(content.authorProfile!!.imageProfile!!))
                .transform(LimitSizeTransformation(AppConfig.PICTURE_SMALL_LIMIT, AppConfig.PICTURE_SMALL_LIMIT))
                .placeholder(R.mipmap.avatar)
                .into(img_author)
        } else {
            img_author.setImageResource(R.mipmap.avatar)
        }
        if (content.description != null) {
            // JavaScript is enabled, and overview mode with a wide viewport zooms the styled HTML
            // out to the screen width.
            txt_detail.settings.apply {
                javaScriptEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
            }
            val htmlText = appUtil.getStyledFontWebview(this, content.description!!)
            // Both the base URL and the history URL are empty; the markup is the description after
            // appUtil styling.
            txt_detail.loadDataWithBaseURL(
                "",
                htmlText!!,
                "text/html",
                "UTF-8",
                ""
            )
        }
        // The cover is the thumbnail, or else the first picture; the viewer list starts with the cover
        val picturesPathArray = arrayListOf<String>()
        // Example: with no thumbnail and pictures [a, b, c], the cover is a, the viewer list is
        // [a, b, c] and picturesPath becomes [b, c]; with thumbnail t, the list is [t, a, b, c]
        // and picturesPath is unchanged.
        val cover = when {
            !content.thumbnailsPath.isNullOrEmpty() -> {
                val thumbnail = content.thumbnailsPath!!
                picturesPathArray.add(thumbnail)
                content.picturesPath?.forEach {
                    picturesPathArray.add(it)
                }
                thumbnail
            }
            content.picturesPath.isNullOrEmpty() -> null
            else -> {
                content.picturesPath!!.let { picture ->
                    val first = picture[0]
                    content.picturesPath?.let {
                        picturesPathArray.add(it[0])
                    }
                    // Removing the cover from the model's own list keeps the grid below from
                    // repeating it; a single picture leaves the list empty, so the grid is not set
                    // up.
                    content.picturesPath?.removeAt(0)
                    content.picturesPath?.forEach {
                        picturesPathArray.add(it)
                    }
                    first
                }
            }
        }
        // A null or empty cover hides the cover view instead.
        if (!cover.isNullOrEmpty()) {
            Glide.with(this@NewsDetailActivity)
                .load(appUtil.getDownloadUrl(cover))
                .transform(LimitSizeTransformation(AppConfig.PICTURE_LARGE_LIMIT, AppConfig.PICTURE_LARGE_LIMIT))
                .placeholder(R.mipmap.defualt_news)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(@Nullable e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    // Rescales the view to the screen width once the image is ready; returning
                    // false in both callbacks lets Glide still set the image or placeholder
                    // itself.
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        screenUtils.scaleImageFitWidth(this@NewsDetailActivity.img_cover, 0)
                        return false
                    }
                })
                .into(img_cover)
        } else {
            img_cover.setImageResource(R.mipmap.defualt_news)
            img_cover.visibility = View.GONE
        }
        // The gallery opens at index 0, which is the cover, and pages through picturesPathArray as
        // built above.
        img_cover.setOnClickListener {
            StfalconImageViewer.Builder<String>(this, picturesPathArray) { view, image ->
                Glide.with(this)
                    .load(appUtil.getDownloadUrl(image))
                    .into(view)
            }
                .withStartPosition(0)
                .show()
        }
        // PictureAdapter receives the grid items together with the full viewer list.
        if (!content.picturesPath.isNullOrEmpty()) {
            with(recyclerView_image) {
                // Three columns.
                layoutManager = GridLayoutManager(context, 3)
                val spacing = resources.getDimensionPixelSize(R.dimen.spacing_g)
                recyclerView_image.addItemDecoration(SpacesItemDecoration(spacing))
                adapter = PictureAdapter(content.picturesPath!!, picturesPathArray, screenUtils, appUtil)
            }
        }
        if (!content.youtube.isNullOrEmpty()) {
            youtube_container.visibility = View.VISIBLE
            appUtil.initYoutube(this, content.youtube!!, false)
        } else {
            youtube_container.visibility = View.GONE
        }
        if (!content.buttonUrl.isNullOrEmpty()) {
            btn_readmore_detail.visibility = View.VISIBLE
            btn_readmore_detail.setOnClickListener {
                // Parse or launch failures, such as no app able to open the URL, are caught and
                // only logged, so the tap does nothing.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(content.buttonUrl))
                    startActivity(intent)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
            // Without a name, the button keeps its text from the layout.
            if (!content.buttonName.isNullOrEmpty()) {
                btn_readmore_detail.text = content.buttonName
            }
        } else {
            btn_readmore_detail.visibility = View.GONE
        }
    }
}
