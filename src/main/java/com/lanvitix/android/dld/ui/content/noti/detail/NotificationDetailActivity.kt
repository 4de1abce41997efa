/*
 * Shows one notification in detail. The screen reads an id from its launching intent and asks the
 * view model to fetch that notification. It fills its views when the notification LiveData emits,
 * while the loading and alert LiveData drive the progress bar, toasts and session time-out.
 * setData builds one image list, and both the cover's full-screen viewer and the picture grid use
 * it.
 */
package com.lanvitix.android.dld.ui.content.noti.detail

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.stfalcon.imageviewer.StfalconImageViewer
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.adapter.PictureAdapter
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation
import com.lanvitix.android.dld.common.widget.SpacesItemDecoration
import com.lanvitix.android.dld.data.model.content.Notification
import com.lanvitix.android.dld.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_detail_noti.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class NotificationDetailActivity : BaseActivity() {

    private val notificationDetailViewModel: NotificationDetailViewModel by viewModel()
    /**
     * Stays empty when there is no usable "id" extra, and in that case no load is requested.
     */
    private var contentId:String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_noti)
        initActivity()
    }
    override fun init() {
        val extras = intent.extras
        if (extras != null) {
            // A missing key and an empty value are both skipped, so the screen keeps its layout
            // defaults and no request is made.
            if(extras.containsKey("id") && !extras.getString("id").isNullOrEmpty()){
                contentId = extras.getString("id")
                notificationDetailViewModel.loadNotificationById(contentId!!)

            }


        }

    }
    override fun setViewListener() {

    }

    override fun setObserver() {
        notificationDetailViewModel.loading.observe(
            this,
            Observer { loading ->
                if(loading) {
                    progressBar.visibility = View.VISIBLE
                }else {
                    progressBar.visibility = View.GONE
                }
            }
        )

        // Messages are routed by marker text. A "Resource:" message carries a string resource id
        // that FunctionUtil resolves, and a message containing "ONSTO" ends the session with the
        // text after the marker. Anything else is shown as it is. These are contains checks, so a
        // marker anywhere in the text matches.
        notificationDetailViewModel.alertMessage.observe(this, Observer { message ->
            if (message.contains("Resource:")) {
                Toast.makeText(
                    this,
                    getString(FunctionUtil.getResourceIdFromViewModel(message)),
                    Toast.LENGTH_SHORT
                ).show()
            } else if(message.contains("ONSTO")) {
                appUtil.sessionTimeOut(this, message.substringAfter("ONSTO"))
            }else{
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        })

        notificationDetailViewModel.notification.observe(this, Observer { notification->
            setData(notification)

        })
    }

    private fun setData(content: Notification) {
        txt_title.text = content.title
        // When the author, date or view count is missing, the field is set to null text instead of
        // keeping any text from the layout.
        txt_publisher_c.text = if(content.authorProfile != null) "${content.authorProfile!!.firstName} ${content.authorProfile!!.lastName}" else null
        // The pattern expects milliseconds and a zone offset such as +0700 in the server date.
        txt_date_c.text = if(content.createDate != null) FunctionUtil.getDateThaiFromFormat(content.createDate!!, "yyyy-MM-dd'T'HH:mm:ss.SSSXX") else null
        txt_view_c.text = if(content.cntView != null) "${getString(R.string.read_content)} ${content.cntView} ${getString(R.string.count)}" else null

        // A stored avatar path is loaded through the download URL and capped at the small picture
        // limit. Without a path, the default avatar is set directly.
        if(!content.authorProfile?.imageProfile.isNullOrEmpty() ){
            Glide.with(this)
                    .load(appUtil.getDownloadUrl(content.authorProfile!!.imageProfile!!))
                    .transform(LimitSizeTransformation(AppConfig.PICTURE_SMALL_LIMIT, AppConfig.PICTURE_SMALL_LIMIT))
                    .placeholder(R.mipmap.avatar)
                    .into(img_author)
        }else{
            img_author.setImageResource(R.mipmap.avatar)
        }

        if(content.description != null){
            // JavaScript stays off, and the page is laid out on a wide viewport zoomed out to fit
            // the screen width.
            txt_detail.settings.javaScriptEnabled = false
            txt_detail.settings.loadWithOverviewMode = true
            txt_detail.settings.useWideViewPort = true
            val styledHtml = appUtil.getStyledFontWebview(this, content.description!!)
            txt_detail.loadDataWithBaseURL("", styledHtml, "text/html", "UTF-8", "")
        }

        // The cover is the thumbnail, or else the first picture
        var thumbnail: String? = null
        val imageAll = arrayListOf<String>()
        // With a thumbnail t and pictures [a, b], the cover is t and imageAll is [t, a, b], while
        // picturesPath stays [a, b] for the grid.
        if(!content.thumbnailsPath.isNullOrEmpty()) {
            thumbnail = content.thumbnailsPath
            imageAll.add(content.thumbnailsPath!!)
            if(!content.picturesPath.isNullOrEmpty()){
                imageAll.addAll(content.picturesPath!!)
            }
        }else if(!content.picturesPath.isNullOrEmpty()){
            thumbnail = content.picturesPath!![0]
            if(!content.picturesPath.isNullOrEmpty()){
                imageAll.add(content.picturesPath!![0])
                // This removal changes the notification's own list. Pictures [a, b, c] with no
                // thumbnail give cover a and imageAll [a, b, c], but picturesPath becomes [b, c],
                // so the grid leaves out the cover. With a single picture the list becomes empty
                // and no grid is set up.
                content.picturesPath!!.removeAt(0)
                imageAll.addAll(content.picturesPath!!)
            }
        }
        if(!thumbnail.isNullOrEmpty()) {
            Glide.with(this)
                .load(appUtil.getDownloadUrl(thumbnail))
                .transform(LimitSizeTransformation(AppConfig.PICTURE_LARGE_LIMIT, AppConfig.PICTURE_LARGE_LIMIT))
                .placeholder(R.mipmap.defualt_news)
                .listener(object : RequestListener<Drawable>{
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The cover is rescaled to its width as the image arrives. Returning false
                        // lets Glide still put the drawable into img_cover.
                        screenUtils.scaleImageFitWidth(img_cover, 0)
                        return false
                    }

                })
                .into(img_cover)
        }else{
            // With neither a thumbnail nor pictures, the cover is hidden, so its click listener
            // cannot fire, and imageAll stays empty.
            img_cover.setImageResource(R.mipmap.defualt_news)
            img_cover.visibility = View.GONE
        }


        // The viewer always opens at index 0 of imageAll, which is the cover image. Each page
        // loads through the same download URL mapping.
        img_cover.setOnClickListener {
            StfalconImageViewer.Builder(this@NotificationDetailActivity, imageAll) { view, image ->
                Glide.with(this@NotificationDetailActivity)
                    .load(appUtil.getDownloadUrl(image))
                    .into(view)
            }
                .withStartPosition(0)
                .show()
        }

        // This check runs after the possible removal above, so the grid is set up only when
        // pictures remain beyond the cover. The adapter receives both that list and the full
        // imageAll.
        if(!content.picturesPath.isNullOrEmpty()){
            recyclerView_image.apply {
                layoutManager = GridLayoutManager(context, 3)
                val horizontalMargin = context.resources.getDimensionPixelSize(R.dimen.spacing_g)
                addItemDecoration(SpacesItemDecoration(horizontalMargin))
                adapter = PictureAdapter(content.picturesPath, imageAll, screenUtils, appUtil)
            }         }


    }
}
