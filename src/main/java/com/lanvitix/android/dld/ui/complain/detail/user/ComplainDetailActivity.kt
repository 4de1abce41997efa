/*
 * Shows the full detail of one complaint. init reads an "id" extra and asks
 * ComplainDetailViewModel to load it, and setObserver turns the view model's LiveData into screen
 * updates. Each delivered Complain is kept in content and drawn by setData, which fills the
 * header, map, media, status card, status timeline and staff remark. Audio playback is driven by
 * the view model and mirrored by two flags that the play, pause and completion handlers keep in
 * step. The comment button opens CommentActivity for a result, and onActivityResult refreshes the
 * comment count shown on that button.
 */
package com.lanvitix.android.dld.ui.complain.detail.user

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.util.Linkify
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.stfalcon.imageviewer.StfalconImageViewer
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.adapter.PictureAdapter
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.FrameLayoutDisable
import com.lanvitix.android.dld.common.widget.InterceptMapFragment
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.common.widget.MyNoHMTextView
import com.lanvitix.android.dld.common.widget.SpacesItemDecoration
import com.lanvitix.android.dld.data.model.Complain
import com.lanvitix.android.dld.ui.BaseActivity
import com.lanvitix.android.dld.ui.complain.detail.comment.CommentActivity
import com.lanvitix.android.dld.ui.complain.detail.comment.CommentPictureAdapter
import com.lanvitix.android.dld.ui.preview.video.VideoPreviewActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Uses the hooks of BaseActivity (init, setObserver, setViewListener), and every hook looks up
 * views with findViewById, so they all depend on onCreate having set the layout first.
 */
class ComplainDetailActivity : BaseActivity() {

    /**
     * Koin's viewModel() delegate creates the view model lazily and scopes it to this activity, so
     * it and its LiveData survive configuration changes.
     */
    private val complainDetailViewModel: ComplainDetailViewModel by viewModel()
    /**
     * Assigned in init, and used by setData for getMapAsync, so init has to run before any
     * complaint is drawn.
     */
    private lateinit var mapFragment: InterceptMapFragment
    /**
     * Holds the last complaint delivered by the complains observer and stays null until then.
     */
    var content: Complain? = null
    private var markerAdd: Marker? = null
    private var contentId = ""
    /**
     * An empty string means the complaint has no video, and the video click listener then does
     * nothing.
     */
    private var videoPath = ""
    /**
     * A relative path that is turned into a URL through appUtil.getDownloadUrl when playback
     * starts.
     */
    private var audioPath = ""
    /**
     * These two flags encode three audio states: both false is stopped, only isPlayingAudio is
     * playing, only isPausingAudio is paused. Every assignment in this class sets them as a pair,
     * and none sets both true.
     */
    private var isPlayingAudio = false
    private var isPausingAudio = false

    /**
     * The same value is passed to startActivityForResult and checked in onActivityResult, which is
     * how the comment result is matched to this request.
     */
    val AC_REQUEST_CODE = 2002

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be in place before initActivity, because the hooks it leads to look up
        // views and the map fragment by id.
        setContentView(R.layout.activity_detail_complain)
        initActivity()
    }

    override fun init() {
        mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as InterceptMapFragment
        // When the map is touched, the enclosing ScrollView is told not to intercept the gesture,
        // so dragging pans the map rather than scrolling the page.
        mapFragment.setListener(object : InterceptMapFragment.OnTouchListener {
            override fun onTouch() {
                findViewById<ScrollView>(R.id.scrollView).requestDisallowInterceptTouchEvent(true)
            }
        })

        // Loading starts only when the extras hold a non-null, non-empty "id". In any other case
        // nothing is requested and the views keep their layout defaults.
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                if (bundle.getString("id") != null) {
                    if ((bundle.getString("id")?.isNotEmpty())!!) {
                        contentId = bundle.getString("id")!!
                        complainDetailViewModel.loadComplainById(contentId)
                    }
                }
            }
        }
    }

    /**
     * Each observer is bound to this activity's lifecycle, so updates arrive only while it is
     * started, and the latest value is delivered again after recreation.
     */
    override fun setObserver() {
        complainDetailViewModel.loading.observe(this, Observer {
            if (it) {
                findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.GONE
            }
        })

        // Messages come in three forms, checked in this order. Text containing "Resource:" is
        // turned into a string resource id by FunctionUtil. Text containing "ONSTO" hands whatever
        // follows the marker to appUtil.sessionTimeOut, so "ONSTOabc" passes "abc". Any other text
        // is shown as a toast as it stands.
        complainDetailViewModel.alertMessage.observe(this, Observer {
            if (it.contains("Resource:")) {
                Toast.makeText(this, getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
            } else if (it.contains("ONSTO")) {
                appUtil.sessionTimeOut(this, it.substringAfter("ONSTO"))
            } else {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        })

        // Every delivery redraws the whole screen from the new complaint and also makes it the one
        // the comment button uses.
        complainDetailViewModel.complains.observe(this, Observer {
            content = it
            setData(it)
        })

        // When playback finishes, the buttons and flags return to the stopped state, the same one
        // the stop branch of img_play sets, so the next tap on play starts from the beginning.
        complainDetailViewModel.onPlayingAudioComplete.observe(this, Observer {
            if (it) {
                findViewById<ImageView>(R.id.img_pause).setImageResource(R.mipmap.voice_pause)
                findViewById<ImageView>(R.id.img_play).setImageResource(R.mipmap.voice_play2_ac)
                findViewById<ImageView>(R.id.img_pause).isEnabled = false
                findViewById<ImageView>(R.id.img_play).isEnabled = true
                isPlayingAudio = false
                isPausingAudio = false
            }
        })

        complainDetailViewModel.countTimer.observe(this, Observer {
            findViewById<MyNoHLTextView>(R.id.txt_audio_time).text = it
        })

    }

    override fun setViewListener() {
        // The video preview receives the full download URL together with mode "online".
        findViewById<RelativeLayout>(R.id.llvideo).setOnClickListener {
            if (videoPath.isNotEmpty()) {
                val intent = Intent(this@ComplainDetailActivity, VideoPreviewActivity::class.java)
                intent.putExtra("filePath", appUtil.getDownloadUrl(videoPath))
                intent.putExtra("mode", "online")
                startActivity(intent)
            }
        }

        // img_play acts as a three-way control, chosen by the flags. While playing it stops, while
        // paused it resumes, and otherwise it starts new playback from audioPath. In the playing
        // state it shows the stop icon, and pause is enabled only in that state.
        findViewById<ImageView>(R.id.img_play).setOnClickListener {
            if (isPlayingAudio) {
                complainDetailViewModel.stopAudio()
                findViewById<ImageView>(R.id.img_pause).setImageResource(R.mipmap.voice_pause)
                findViewById<ImageView>(R.id.img_play).setImageResource(R.mipmap.voice_play2_ac)
                findViewById<ImageView>(R.id.img_pause).isEnabled = false
                findViewById<ImageView>(R.id.img_play).isEnabled = true
                isPlayingAudio = false
                isPausingAudio = false
            } else if (isPausingAudio) {
                complainDetailViewModel.resumeAudio()
                findViewById<ImageView>(R.id.img_pause).setImageResource(R.mipmap.voice_pause_ac)
                findViewById<ImageView>(R.id.img_play).setImageResource(R.mipmap.voice_stop_ac)
                findViewById<ImageView>(R.id.img_pause).isEnabled = true
                findViewById<ImageView>(R.id.img_play).isEnabled = true
                isPlayingAudio = true
                isPausingAudio = false
            } else {
                // Playback begins from the download URL of the current audioPath, which setData
                // clears to an empty string when the complaint has no audio.
                complainDetailViewModel.playingAudio(appUtil.getDownloadUrl(audioPath))
                findViewById<ImageView>(R.id.img_play).setImageResource(R.mipmap.voice_stop_ac)
                findViewById<ImageView>(R.id.img_pause).setImageResource(R.mipmap.voice_pause_ac)
                findViewById<ImageView>(R.id.img_pause).isEnabled = true
                findViewById<ImageView>(R.id.img_play).isEnabled = true
                isPlayingAudio = true
                isPausingAudio = false
            }
        }

        // This listener disables img_pause again after pausing. Each transition that leaves the
        // playing state also disables it, so once any transition has run, pause can be reached
        // only while audio is playing.
        findViewById<ImageView>(R.id.img_pause).setOnClickListener {
            complainDetailViewModel.pauseAudio()
            findViewById<ImageView>(R.id.img_pause).setImageResource(R.mipmap.voice_pause)
            findViewById<ImageView>(R.id.img_play).setImageResource(R.mipmap.voice_play2_ac)
            findViewById<ImageView>(R.id.img_pause).isEnabled = false
            findViewById<ImageView>(R.id.img_play).isEnabled = true
            isPlayingAudio = false
            isPausingAudio = true
        }

        // The complaint id goes to CommentActivity, and the result returns to onActivityResult
        // under AC_REQUEST_CODE.
        findViewById<CardView>(R.id.btn_comment).setOnClickListener {
            val intent = Intent(this@ComplainDetailActivity, CommentActivity::class.java)
            // content is set only after the complains observer fires, so a tap before loading ends
            // (or after it failed) does nothing.
            intent.putExtra("complainId", (content ?: return@setOnClickListener).complainId)
            startActivityForResult(intent, AC_REQUEST_CODE)
        }
    }

    /**
     * Draws one complaint onto the screen. Most fields fall back to "-" or R.string.undefined when
     * they are missing, and some views simply keep their earlier text. Calling it again with
     * another complaint redraws the same views.
     */
    @SuppressLint("SetTextI18n")
    private fun setData(content: Complain) {
        findViewById<MyNoHLTextView>(R.id.txt_toolbar_title).text =  content.complainId


        // The category is taken from content.title, not from a separate category field, and
        // getCategory maps it to a label.
        findViewById<MyNoHLTextView>(R.id.txt_cate).text = getCategory(content.title)

        // The subcategory is the first entry of categoryProfile. A null or empty list, or a null
        // first entry, shows "-".
        if (content.categoryProfile != null && content.categoryProfile!!.isNotEmpty()) {
            findViewById<MyNoHLTextView>(R.id.txt_subCate).text = if (content.categoryProfile != null && content.categoryProfile!!.first() != null) content.categoryProfile!!.first() else "-"
        } else {
            findViewById<MyNoHLTextView>(R.id.txt_subCate).text = "-"
        }

        // Before API 24 only the one-argument Html.fromHtml exists. From API 24 on, the overload
        // with FROM_HTML_MODE_LEGACY is used. When description is null, txt_detail is left as it
        // was.
        if (content.description != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                findViewById<MyNoHLTextView>(R.id.txt_detail).text = Html.fromHtml(content.description)
            } else {
                findViewById<MyNoHLTextView>(R.id.txt_detail).text = Html.fromHtml(content.description, Html.FROM_HTML_MODE_LEGACY)
            }
            // Linkify scans the text the view already holds, so it must run after the HTML text
            // has been set, or the links would be missing.
            Linkify.addLinks(findViewById<MyNoHLTextView>(R.id.txt_detail), Linkify.WEB_URLS)
        }

        // The responsible person is the editor of the last status entry. If either name part is
        // null, string interpolation writes "null" into the text, and the contains check then
        // shows the undefined string. For example, "A" with a null last name gives "A null", which
        // counts as undefined.
        if (!content.statusComplains.isNullOrEmpty()) {
            val responsible = "${content.statusComplains?.last()?.editByProfile?.firstName} ${content.statusComplains?.last()?.editByProfile?.lastName}"
            if (responsible.contains("null")) {
                findViewById<MyNoHLTextView>(R.id.txt_responsible).text = resources.getString(R.string.undefined)
            } else {
                findViewById<MyNoHLTextView>(R.id.txt_responsible).text = responsible
            }
        } else {
            findViewById<MyNoHLTextView>(R.id.txt_responsible).text = resources.getString(R.string.undefined)
        }

        // The timestamp is parsed with an ISO pattern that has milliseconds and an offset, then
        // formatted by FunctionUtil. A null createDate leaves txt_date unchanged.
        if (content.createDate != null) {
            val dateTimeNoMSec = FunctionUtil.getDateThaiFromFormat(
                content.createDate!!,
                "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
            )
            findViewById<MyNoHLTextView>(R.id.txt_date).text = dateTimeNoMSec
        }

        // Each coordinate is formatted to four decimals, so "13.756331" becomes "13.7563". If
        // parsing throws, the exception is caught and any string not yet filled stays empty.
        var latStr = ""
        var lngStr = ""
        try {
            latStr = String.format("%.4f",content.latitude?.toDouble())
            lngStr = String.format("%.4f", content.longitude?.toDouble())
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }

        // The map section appears only when both strings came out non-blank. The shown text is the
        // rounded pair, while setMap parses the raw values again at full precision.
        if (latStr.isNotBlank() && lngStr.isNotBlank()) {
            findViewById<LinearLayout>(R.id.ll_map).visibility = View.VISIBLE
            val latLngStr = "$latStr,$lngStr"
            findViewById<MyNoHLTextView>(R.id.txt_lat_lng).text = latLngStr
            // getMapAsync invokes its callback on the main thread once the map is ready, and that
            // may happen after setData has returned.
            mapFragment.getMapAsync {
                setMap(it, content)
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_map).visibility = View.GONE
        }


        // Each location field falls back to "-" when it is null.
        findViewById<MyNoHLTextView>(R.id.txt_place).text =
            if (content.placeName != null) content.placeName else "-"
        findViewById<MyNoHLTextView>(R.id.txt_province).text =
            if (content.provinceName != null) content.provinceName else "-"
        findViewById<MyNoHLTextView>(R.id.txt_district).text =
            if (content.districtName != null) content.districtName else "-"

        // Holds all of the complaint's pictures with the cover first. It is used by the
        // full-screen viewer and by the grid adapter.
        val listImages = ArrayList<String>()
        // A copy, so that the same complaint delivered again (after a rotation) keeps all its
        // pictures.
        val picturesPath = content.picturesPath?.let { ArrayList(it) }
        // A null or empty list takes the else branch.
        val coverImage = if (!picturesPath.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llimage).visibility = View.VISIBLE
            val previewImage = picturesPath[0]
            listImages.add(picturesPath[0])
            // The first picture is removed from the copy picturesPath, so the grid below
            // gets only the rest while listImages keeps all of them with the cover first.
            // Example: [a, b, c] leaves picturesPath = [b, c] and listImages = [a, b, c].
            picturesPath.removeAt(0)
            listImages.addAll(picturesPath)
            previewImage
        } else {
            findViewById<LinearLayout>(R.id.llimage).visibility = View.GONE
            null
        }

        // A cover is loaded only when the first path is non-empty. Otherwise img_cover is hidden,
        // even if the image section itself is visible.
        if (coverImage != null && coverImage.isNotEmpty()) {
            Glide.with(this)
                .load(appUtil.getDownloadUrl(coverImage))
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
                        // The cover is resized once the loaded drawable is ready, so screenUtils
                        // can fit it to the view's width.
                        screenUtils.scaleImageFitWidth(findViewById<ImageView>(R.id.img_cover), 0)
                        // Returning false tells Glide that the event is not consumed, so Glide
                        // still places the image into img_cover.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false leaves failure handling to Glide, so the request's
                        // normal failure behaviour still applies.
                        return false
                    }
                })
                .into(findViewById<ImageView>(R.id.img_cover))
        } else {
            findViewById<ImageView>(R.id.img_cover).visibility = View.GONE
        }

        // The viewer always opens at index 0, which is the cover, and pages through listImages in
        // order.
        findViewById<ImageView>(R.id.img_cover).setOnClickListener {
            StfalconImageViewer.Builder<String>(this, listImages) { view, image ->
                Glide.with(this).load(appUtil.getDownloadUrl(image)).into(view)
            }
                .withStartPosition(0)
                .show()

        }

        // The grid shows only the pictures after the cover, three to a row. A complaint with a
        // single picture leaves picturesPath empty after the removal above, so no grid adapter is
        // set.
        if (!picturesPath.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.recyclerView_image).layoutManager =
                GridLayoutManager(findViewById<RecyclerView>(R.id.recyclerView_image).context, 3)
            val spacing = findViewById<RecyclerView>(R.id.recyclerView_image).resources.getDimensionPixelSize(R.dimen.spacing_g)
            findViewById<RecyclerView>(R.id.recyclerView_image).addItemDecoration(
                SpacesItemDecoration(spacing)
            )

            findViewById<RecyclerView>(R.id.recyclerView_image).adapter =
                PictureAdapter(picturesPath, listImages, screenUtils, appUtil)
        }

        // A missing video hides both video views and clears videoPath, which disables the preview
        // click.
        if (content.videoPath == null || content.videoPath!!.isEmpty()) {
            findViewById<RelativeLayout>(R.id.llvideo_container).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.llvideo).visibility = View.GONE
            videoPath = ""
        } else {
            findViewById<RelativeLayout>(R.id.llvideo_container).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.llvideo).visibility = View.VISIBLE
            videoPath = content.videoPath!!
            // The video URL is loaded into img_video as its preview image. skipMemoryCache(true)
            // keeps this request out of Glide's memory cache.
            Glide.with(this)
                .load(appUtil.getDownloadUrl(videoPath))
                .skipMemoryCache(true)
                .transform(LimitSizeTransformation(AppConfig.PICTURE_LARGE_LIMIT, AppConfig.PICTURE_LARGE_LIMIT))
                .into(findViewById<ImageView>(R.id.img_video))
        }

        // The audio row is shown only when there is a path. Clearing audioPath otherwise keeps an
        // earlier complaint's audio from being played.
        if (content.audioPath == null || content.audioPath!!.isEmpty()) {
            findViewById<LinearLayout>(R.id.llaudio).visibility = View.GONE
            audioPath = ""
        } else {
            findViewById<LinearLayout>(R.id.llaudio).visibility = View.VISIBLE
            audioPath = content.audioPath!!
        }

        //card
        findViewById<MyNoHMTextView>(R.id.txt_card_no).text = content.complainId

        // Applies the same rule as the header's responsible field, but joins the two name parts
        // with no separator, so "A" and "B" give "AB".
        if (!content.statusComplains.isNullOrEmpty()) {
            val responsible = "${content.statusComplains?.last()?.editByProfile?.firstName}${content.statusComplains?.last()?.editByProfile?.lastName}"
            if (responsible.contains("null")) {
                findViewById<MyNoHLTextView>(R.id.txt_card_responsible).text = resources.getString(R.string.undefined)
            } else {
                findViewById<MyNoHLTextView>(R.id.txt_card_responsible).text = responsible
            }
        } else {
            findViewById<MyNoHLTextView>(R.id.txt_card_responsible).text = resources.getString(R.string.undefined)
        }

        // The card date comes from updateDate, while the header date uses createDate. A null
        // updateDate leaves txt_card_date unchanged.
        if (content.updateDate != null) {
            val dateTimeNoMSec = FunctionUtil.getDateThaiFromFormat(
                content.updateDate!!,
                "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
            )
            findViewById<MyNoHLTextView>(R.id.txt_card_date).text = dateTimeNoMSec
        }

        // Only the last status entry counts. A null or empty list or an unknown code falls back to
        // the display for code 0.
        when (content.statusComplains?.lastOrNull()?.statusCode) {
            // Codes 0 to 3 select the matching label, text colour and dot drawable,
            // comp_st_status1 to 4, status1 to 4 and circle_status1 to 4.
            0 -> {
                findViewById<MyNoHLTextView>(R.id.txt_card_status).text =
                    resources.getString(R.string.comp_st_status1)
                findViewById<MyNoHLTextView>(R.id.txt_card_status).setTextColor(
                    resources.getColor(
                        R.color.status1
                    )
                )
                findViewById<FrameLayout>(R.id.dot).background =
                    resources.getDrawable(R.drawable.circle_status1, null)
            }
            1 -> {
                findViewById<MyNoHLTextView>(R.id.txt_card_status).text =
                    resources.getString(R.string.comp_st_status2)
                findViewById<MyNoHLTextView>(R.id.txt_card_status).setTextColor(
                    resources.getColor(
                        R.color.status2
                    )
                )
                findViewById<FrameLayout>(R.id.dot).background =
                    resources.getDrawable(R.drawable.circle_status2, null)
            }
            2 -> {
                findViewById<MyNoHLTextView>(R.id.txt_card_status).text =
                    resources.getString(R.string.comp_st_status3)
                findViewById<MyNoHLTextView>(R.id.txt_card_status).setTextColor(
                    resources.getColor(
                        R.color.status3
                    )
                )
                findViewById<FrameLayout>(R.id.dot).background =
                    resources.getDrawable(R.drawable.circle_status3, null)
            }
            3 -> {
                findViewById<MyNoHLTextView>(R.id.txt_card_status).text =
                    resources.getString(R.string.comp_st_status4)
                findViewById<MyNoHLTextView>(R.id.txt_card_status).setTextColor(
                    resources.getColor(
                        R.color.status4
                    )
                )
                findViewById<FrameLayout>(R.id.dot).background =
                    resources.getDrawable(R.drawable.circle_status4, null)
            }
            else -> {
                findViewById<MyNoHLTextView>(R.id.txt_card_status).text =
                    resources.getString(R.string.comp_st_status1)
                findViewById<MyNoHLTextView>(R.id.txt_card_status).setTextColor(
                    resources.getColor(
                        R.color.status1
                    )
                )
                findViewById<FrameLayout>(R.id.dot).background =
                    resources.getDrawable(R.drawable.circle_status1, null)
            }
        }

        // The card text is the last entry's remark, or "-" when that remark is null.
        findViewById<MyNoHLTextView>(R.id.txt_card_desc).text = if (content.statusComplains?.lastOrNull()?.remark != null) content.statusComplains?.lastOrNull()?.remark else "-"


        //detail status
        when (content.statusComplains?.lastOrNull()?.statusCode) {
            // Fills the status timeline of up to three steps. Steps before the current one take
            // the date of the most recent entry with that earlier code, and the current step takes
            // the last entry's date. The when has no else, so a null or empty list or any other
            // code leaves the timeline at its layout state. Each entry whose date is used must
            // have a non-null updateDate, because of the !!.
            0 -> {
                findViewById<MyNoHLTextView>(R.id.txt_statusDate1).text =
                    content.statusComplains?.last()?.let {
                        FunctionUtil.getDateThaiAndTimeFromFormat(
                            it.updateDate!!,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
                        )
                    }
            }
            1 -> {
                // A code was matched, so statusComplains is known to be non-null and non-empty
                // here. Step 1 shows the date of the latest entry with code 0, if one exists.
                val statusComplain = content.statusComplains!!.findLast { it.statusCode == 0 }
                statusComplain?.let {
                    findViewById<MyNoHLTextView>(R.id.txt_statusDate1).text =
                        FunctionUtil.getDateThaiAndTimeFromFormat(
                            it.updateDate!!,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
                        )
                }

                // In the code 1 case, step 2 is marked as reached and takes the last entry's date.
                findViewById<ImageView>(R.id.image_status2).setImageResource(R.mipmap.ic_progress_green)
                findViewById<MyNoHLTextView>(R.id.txt_status2).setTextColor(resources.getColor(R.color.dld40))
                findViewById<MyNoHLTextView>(R.id.txt_statusDate2).text =
                    content.statusComplains?.last()?.let {
                        FunctionUtil.getDateThaiAndTimeFromFormat(
                            it.updateDate!!,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
                        )
                    }
            }
            2 -> {
                val statusComplain = content.statusComplains!!.findLast { it.statusCode == 0 }
                statusComplain?.let {
                    findViewById<MyNoHLTextView>(R.id.txt_statusDate1).text =
                        FunctionUtil.getDateThaiAndTimeFromFormat(
                            it.updateDate!!,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
                        )
                }

                // Step 2 gets its icon, colour and date only when an entry with code 1 exists.
                val statusComplain2 = content.statusComplains!!.findLast { it.statusCode == 1 }
                statusComplain2?.let {
                    findViewById<ImageView>(R.id.image_status2).setImageResource(R.mipmap.ic_progress_green)
                    findViewById<MyNoHLTextView>(R.id.txt_status2).setTextColor(resources.getColor(R.color.dld40))
                    findViewById<MyNoHLTextView>(R.id.txt_statusDate2).text =
                        FunctionUtil.getDateThaiAndTimeFromFormat(
                            it.updateDate!!,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
                        )
                }

                // In the code 2 case, step 3 is drawn in red with the comp_st_status3 label.
                findViewById<ImageView>(R.id.image_status3).setImageResource(R.mipmap.ic_progress_red)
                findViewById<MyNoHLTextView>(R.id.txt_status3).text =
                    resources.getString(R.string.comp_st_status3)
                findViewById<MyNoHLTextView>(R.id.txt_status3).setTextColor(resources.getColor(R.color.red))
                findViewById<MyNoHLTextView>(R.id.txt_statusDate3).text =
                    content.statusComplains?.last()?.let {
                        FunctionUtil.getDateThaiAndTimeFromFormat(
                            it.updateDate!!,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
                        )
                    }
                // The check reads back the view's text, so it depends on what txt_statusDate2
                // showed before this call. For example, entries [0 at t1, 2 at t2] give step 1 t1,
                // step 3 t2 in red, and step 2 marked as reached with no date.
                if (findViewById<MyNoHLTextView>(R.id.txt_statusDate2).text.isEmpty()) {
                    findViewById<ImageView>(R.id.image_status2).setImageResource(R.mipmap.ic_progress_green)
                    findViewById<MyNoHLTextView>(R.id.txt_status2).setTextColor(resources.getColor(R.color.dld40));
                }

            }
            3 -> {

                val statusComplain = content.statusComplains!!.findLast { it.statusCode == 0 }
                statusComplain?.let {
                    findViewById<MyNoHLTextView>(R.id.txt_statusDate1).text =
                        FunctionUtil.getDateThaiAndTimeFromFormat(
                            it.updateDate!!,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
                        )
                }

                val statusComplain2 = content.statusComplains!!.findLast { it.statusCode == 1 }
                statusComplain2?.let {
                    findViewById<ImageView>(R.id.image_status2).setImageResource(R.mipmap.ic_progress_green)
                    findViewById<MyNoHLTextView>(R.id.txt_status2).setTextColor(resources.getColor(R.color.dld40))
                    findViewById<MyNoHLTextView>(R.id.txt_statusDate2).text =
                        FunctionUtil.getDateThaiAndTimeFromFormat(
                            it.updateDate!!,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
                        )
                }

                // In the code 3 case, step 3 is drawn green with the comp_st_status4 label, while
                // the earlier steps follow the same rules as in the code 2 case.
                findViewById<ImageView>(R.id.image_status3).setImageResource(R.mipmap.ic_progress_green)
                findViewById<MyNoHLTextView>(R.id.txt_status3).text =
                    resources.getString(R.string.comp_st_status4)
                findViewById<MyNoHLTextView>(R.id.txt_status3).setTextColor(resources.getColor(R.color.dld40))
                findViewById<MyNoHLTextView>(R.id.txt_statusDate3).text =
                    content.statusComplains?.last()?.let {
                        FunctionUtil.getDateThaiAndTimeFromFormat(
                            it.updateDate!!,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
                        )
                    }

                if (findViewById<MyNoHLTextView>(R.id.txt_statusDate2).text.isEmpty()) {
                    findViewById<ImageView>(R.id.image_status2).setImageResource(R.mipmap.ic_progress_green)
                    findViewById<MyNoHLTextView>(R.id.txt_status2).setTextColor(resources.getColor(R.color.dld40))
                }
            }

        }

        //show remark
        if (content.statusComplains?.lastOrNull()?.remark != null && content.statusComplains?.lastOrNull()?.remark!!.isNotBlank()) {
            // The staff remark box appears only for a non-blank remark on the last entry, and its
            // text is prefixed with the comp_dt_st_remark label and " : ".
            findViewById<LinearLayout>(R.id.llstaff_remark).visibility = View.VISIBLE
            findViewById<MyNoHLTextView>(R.id.txt_statusRemark).text =
                resources.getString(R.string.comp_dt_st_remark) + " : " + content.statusComplains?.last()?.remark!!
        } else {
            findViewById<LinearLayout>(R.id.llstaff_remark).visibility = View.GONE
        }



        //show staff image
        if (content.statusComplains?.lastOrNull()?.picturesPath != null && content.statusComplains?.lastOrNull()?.picturesPath!!.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.llstaff_imgstatus).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerView_imageStatus).layoutManager =
                GridLayoutManager(findViewById<RecyclerView>(R.id.recyclerView_imageStatus).context, 3)
            val spacing = findViewById<RecyclerView>(R.id.recyclerView_imageStatus).resources.getDimensionPixelSize(R.dimen.spacing_g)
            findViewById<RecyclerView>(R.id.recyclerView_imageStatus).addItemDecoration(
                SpacesItemDecoration(spacing)
            )

            // The RecyclerView's left and right padding are added together and passed to
            // CommentPictureAdapter.
            val margin = findViewById<RecyclerView>(R.id.recyclerView_imageStatus).paddingLeft + findViewById<RecyclerView>(R.id.recyclerView_imageStatus).paddingRight
            findViewById<RecyclerView>(R.id.recyclerView_imageStatus).adapter =
                if (content.statusComplains?.last()?.picturesPath != null) {
                    CommentPictureAdapter(content.statusComplains?.last()?.picturesPath!!, screenUtils, appUtil, margin) } else null

        } else {
            findViewById<LinearLayout>(R.id.llstaff_imgstatus).visibility = View.GONE
        }

        // A count of zero leaves the button's text as it was. A count of 5 gives "(5) " followed
        // by the comment2 string.
        if (content.comment != 0) {
            findViewById<MyNoHLTextView>(R.id.txt_btnComment).text = "(" + content.comment + ") " + resources.getString(R.string.comment2)
        }

    }

    /**
     * Maps "1" to "5" to the complain_cate1 to 5 labels. Any other value, including null, gives an
     * empty string.
     */
    fun getCategory(content: String?): String {
        return when (content) {
            "1" -> resources.getString(R.string.complain_cate1)
            "2" -> resources.getString(R.string.complain_cate2)
            "3" -> resources.getString(R.string.complain_cate3)
            "4" -> resources.getString(R.string.complain_cate4)
            "5" -> resources.getString(R.string.complain_cate5)
            else -> ""
        }
    }

    /**
     * Places a marker at the complaint's raw coordinates and animates the camera to zoom 16. A
     * null coordinate becomes an empty string and skips the marker. Non-numeric text throws
     * NumberFormatException, which is caught and printed, so the map is left without a marker.
     */
    private fun setMap(googleMap: GoogleMap, content: Complain) {
        try {
            // markerAdd is removed before drawing, if it is set.
            markerAdd?.remove()

            val lat = content.latitude ?: ""
            val lng = content.longitude ?: ""
            if (!(lat.isEmpty()) && !(lng.isEmpty())) {
                val latLng = LatLng(lat.toDouble(), lng.toDouble())
                googleMap.addMarker(
                    MarkerOptions().position(latLng)
                )
                googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        latLng,
                        16F
                    )
                )
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }

    }

    /**
     * Acts only on this screen's comment request when it finishes with RESULT_OK. Any other result
     * leaves the button text unchanged.
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AC_REQUEST_CODE && resultCode == RESULT_OK) {
            // getIntExtra defaults to 0 when "totalComment" is absent, and 0 keeps the current
            // button text. A value of 3 shows "(3) " followed by the comment2 string.
            val totalComment = data?.getIntExtra("totalComment", 0)

            if (totalComment != 0) {
                findViewById<MyNoHLTextView>(R.id.txt_btnComment).text = "(" + totalComment + ") " + resources.getString(R.string.comment2)
            }

        }
    }

}
