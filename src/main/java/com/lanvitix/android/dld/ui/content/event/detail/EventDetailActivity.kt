/*
 * Shows the details of one event, loaded by the id passed in the launching intent's extras. init
 * asks EventDetailViewModel to load that id, and setObserver subscribes to the view model's
 * loading, alertMessage and event streams. Each event that arrives goes to setData, which fills
 * the title, author, date, view count, HTML description, cover image, picture grid, YouTube block
 * and link button. setData builds one ordered list of image paths with the cover first. The
 * cover's full-screen viewer and the PictureAdapter both use that list.
 */
package com.lanvitix.android.dld.ui.content.event.detail

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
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
import com.lanvitix.android.dld.data.model.content.Event
import com.lanvitix.android.dld.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_detail_event.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class EventDetailActivity : BaseActivity() {

    private var isPopupShow: Boolean = false
    private val eventDetailViewModel: EventDetailViewModel by viewModel()
    /**
     * Holds the event id from the extras, and is only set when that id is present and non-empty.
     */
    private var contentId: String? = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_event)

        initActivity()

    }

    override fun init() {
        val bundle = this.intent.extras
        // Without a non-empty "id" extra nothing is loaded and the screen stays empty. With one,
        // the id is also stored as a Crashlytics custom key so crash reports carry it.
        if (bundle?.containsKey("id") == true && !bundle.getString("id").isNullOrEmpty()) {
            contentId = bundle.getString("id")
            eventDetailViewModel.loadEventById(contentId)
            FirebaseCrashlytics.getInstance().setCustomKey("idEventDetail", contentId!!)
        }

    }

    override fun setViewListener() {


    }

    override fun setObserver() {

        eventDetailViewModel.loading.observe(this, Observer {
            if (it){progressBar.visibility = View.VISIBLE}
            else{progressBar.visibility = View.GONE}
        })
        // The checks run in order, so a message containing both "Resource:" and "ONSTO" takes the
        // resource branch. "ONSTO" messages pass only the text after that marker to the
        // session-timeout handler.
        eventDetailViewModel.alertMessage.observe(this, Observer {
            if(it.contains("Resource:")){
                Toast.makeText(this, getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
            }else if(it.contains("ONSTO")){
                appUtil.sessionTimeOut(this,it.substringAfter("ONSTO"))
            }else{
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        })
        // Every emitted event rebinds the whole screen through setData.
        eventDetailViewModel.event.observe(this, Observer {
            setData(it)
        })
    }


    private fun setData(content: Event) {
        txt_title.text = content.title
        // A null author profile leaves the publisher text null.
        txt_publisher_c.text = content.authorProfile?.let { it.firstName + " " + it.lastName }
        // The pattern expects milliseconds and a zone offset, such as the XX form +0700. A null
        // createDate leaves the text null.
        txt_date_c.text = content.createDate?.let {FunctionUtil.getDateThaiFromFormat(it, "yyyy-MM-dd'T'HH:mm:ss.SSSXX") }
        // The count goes through toInt() so it shows as a whole number, then becomes read_content,
        // a space, the number, a space and the count label.
        txt_view_c.text = content.cntView?.let { it.toInt().toString() + " " + getString(R.string.count) }?.let { getString(
            R.string.read_content) + " " + it }

        // An author without a profile image gets the bundled avatar, and the same avatar is
        // Glide's placeholder while loading.
        if (content.authorProfile?.imageProfile.isNullOrEmpty()){
            img_author.setImageResource(R.mipmap.avatar)
        }else{
            Glide.with(this).load(
                appUtil.getDownloadUrl(
                    content.authorProfile!!.imageProfile!!
                )
            ).transform(LimitSizeTransformation(AppConfig.PICTURE_LARGE_LIMIT, AppConfig.PICTURE_LARGE_LIMIT)).placeholder(R.mipmap.avatar).into(img_author)
        }

        // JavaScript is turned on, and overview mode with a wide viewport lets the page scale to
        // the WebView's width. A null description leaves the WebView blank.
        if(content.description != null) {
            val settings = txt_detail.settings
            settings.javaScriptEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            val htmlData =
                appUtil.getStyledFontWebview(this, content.description!!)

            txt_detail.loadDataWithBaseURL(
                "",
                htmlData!!,
                "text/html",
                "UTF-8",
                ""
            )
        }
        // allPath is the full-screen viewer's list and always starts with the cover when a cover
        // exists.
        val allPath = ArrayList<String>()
        var coverPath = ""
        // With no thumbnail and pictures [a, b, c], the cover is a, allPath becomes [a, b, c] and
        // picturesPath shrinks to [b, c]. With thumbnail t and pictures [a, b], the cover is t,
        // allPath is [t, a, b] and picturesPath is unchanged.
        if (content.thumbnailsPath==null||content.thumbnailsPath!!.isEmpty()){
            if (!content.picturesPath.isNullOrEmpty()){
                // The first picture becomes the cover and is taken out of the event's picture list
                coverPath = content.picturesPath!![0]
                content.picturesPath?.let {
                    allPath.add(it[0])
                    it.removeAt(0)
                    allPath.addAll(it)
                }
            }
        }else{
            coverPath = content.thumbnailsPath!!
            allPath.add(content.thumbnailsPath!!)
            content.picturesPath?.let {
                allPath.addAll(it)
            }

        }

        // With neither a thumbnail nor pictures the cover view is hidden.
        if (coverPath.isNullOrEmpty()){
            img_cover.setImageResource(R.mipmap.defualt_news)
            img_cover.visibility = View.GONE
        }else {
            Glide.with(this).load(
                appUtil.getDownloadUrl(
                    coverPath
                )
            )
                .transform(LimitSizeTransformation(AppConfig.PICTURE_LARGE_LIMIT, AppConfig.PICTURE_LARGE_LIMIT))
                .placeholder(R.mipmap.defualt_news)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Resizes the cover to fit the width once the image is ready. Returning
                        // false lets Glide still set the drawable on the view.
                        screenUtils.scaleImageFitWidth(findViewById<ImageView>(R.id.img_cover), 0)

                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                })
                .into(img_cover)
        }
        // The viewer opens at position 0, which is the cover. This listener is attached even when
        // the cover view is hidden.
        img_cover.setOnClickListener {
            StfalconImageViewer.Builder(this, allPath){view, filename ->
                Glide.with(this).load(appUtil.getDownloadUrl(filename)).into(view)
            }
                .withStartPosition(0)
                .show()
        }

        // The check runs after the cover was removed from picturesPath, so an event with one
        // picture and no thumbnail shows no grid.
        if (!content.picturesPath.isNullOrEmpty()){
            recyclerView_image.apply {
                layoutManager = GridLayoutManager(context, 3)
                val spacingInPixels = resources.getDimensionPixelSize(R.dimen.spacing_g)
                recyclerView_image.addItemDecoration(SpacesItemDecoration(spacingInPixels))
                // The adapter receives both the remaining pictures and the full list that starts
                // with the cover.
                adapter = PictureAdapter(content.picturesPath!!, allPath,screenUtils,appUtil)
            }

        }
        if (!content.youtube.isNullOrEmpty()) {
            youtube_container.visibility = View.VISIBLE
            appUtil.initYoutube(this, content.youtube!!,false)
        } else {
            youtube_container.visibility = View.GONE
        }
        // Exceptions from startActivity, such as no app handling the URL, are caught and only
        // printed. The button keeps its layout text unless buttonName is non-empty.
        if (!content.buttonUrl.isNullOrEmpty()) {
            btn_readmore_detail.visibility = View.VISIBLE
            btn_readmore_detail.setOnClickListener { _ ->
                try {
                    this.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(content.buttonUrl)
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            content.buttonName?.let {
                if (it.isNotEmpty()){
                    btn_readmore_detail.text = content.buttonName
                }
            }
        } else {
            btn_readmore_detail.visibility = View.GONE
        }
    }

}
