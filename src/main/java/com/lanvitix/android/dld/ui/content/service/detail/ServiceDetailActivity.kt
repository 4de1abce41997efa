/*
 * Shows the details of one service location, looked up by the "id" extra in the launching intent.
 * init() binds the embedded map fragment and asks ServiceDetailViewModel to load that id.
 * setObserver() ties the view model's loading, alert and services LiveData to the screen. Each
 * services emission goes through setData(), which fills the text fields and cover image and, when
 * coordinates are present, places a map marker and turns on the open-map button. mapFragment must
 * be assigned in init() before any services value reaches setData().
 */
package com.lanvitix.android.dld.ui.content.service.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.FrameLayoutDisable
import com.lanvitix.android.dld.common.widget.InterceptMapFragment
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.common.widget.MyNoHMTextView
import com.lanvitix.android.dld.data.model.content.ServiceLocation
import com.lanvitix.android.dld.ui.BaseActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class ServiceDetailActivity : BaseActivity() {

    private val serviceDetailViewModel: ServiceDetailViewModel by viewModel()

    /**
     * Assigned in init(); setData() calls getMapAsync on it, so a services value arriving before
     * init() would throw UninitializedPropertyAccessException.
     */
    private lateinit var mapFragment: InterceptMapFragment

    private var contentId = ""

    /**
     * Holds the marker from the last setData() call so that a later call removes it before adding
     * a new one, leaving one marker on the map.
     */
    private var markerAdd: Marker? = null
    private var isPopupShow: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_service)
        initActivity()
    }

    override fun init() {
        mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as InterceptMapFragment
        // When the map is touched, the ScrollView is told not to intercept the touch, so a drag
        // pans the map instead of scrolling the page.
        mapFragment.setListener(object : InterceptMapFragment.OnTouchListener {
            override fun onTouch() {
                findViewById<ScrollView>(R.id.scrollView).requestDisallowInterceptTouchEvent(true)
            }
        })
        val bundle = this.intent.extras
        // No load starts unless the extra exists and is non-empty; otherwise the screen stays at
        // its layout defaults.
        if (bundle != null && bundle.containsKey("id")) {
            if (!bundle.getString("id").isNullOrEmpty()) {
                contentId = bundle.getString("id")!!
                serviceDetailViewModel.loadServiceById(contentId)
            }
        }
    }

    override fun setObserver() {
        serviceDetailViewModel.loading.observe(this, Observer { isLoad ->
            if (isLoad) findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.VISIBLE
            else findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.GONE
        })
        // Messages with "Resource:" are turned into a string resource id by FunctionUtil and shown
        // as a toast; messages with neither marker are shown as they are.
        serviceDetailViewModel.alertMessage.observe(this, Observer { message ->
            if (message.contains("Resource:"))
                Toast.makeText(
                    this,
                    getString(FunctionUtil.getResourceIdFromViewModel(message)),
                    Toast.LENGTH_SHORT
                ).show()
            else if (message.contains("ONSTO"))
                // Session expired: the text after the marker goes to the timeout handler
                appUtil.sessionTimeOut(this, message.substringAfter("ONSTO"))
            else
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        })
        serviceDetailViewModel.services.observe(this, Observer { service ->
            setData(service)
        })
    }

    override fun setViewListener() {
    }

    private fun setData(content: ServiceLocation) {
        findViewById<MyNoHMTextView>(R.id.txt_title1).text = content.name1
        findViewById<MyNoHMTextView>(R.id.txt_title2).text = content.name2
        // Nullable fields fall back to "-", so an empty value still fills its row.
        findViewById<MyNoHLTextView>(R.id.txt_address).text = content.address ?: "-"
        findViewById<MyNoHLTextView>(R.id.txt_tel).text = content.phoneNumber ?: "-"
        findViewById<MyNoHLTextView>(R.id.txt_fax).text = content.fax ?: "-"
        findViewById<MyNoHLTextView>(R.id.txt_mail).text = content.email ?: "-"
        findViewById<MyNoHLTextView>(R.id.txt_website).text = content.website ?: "-"

        // A non-empty image name is turned into a download URL and loaded with Glide, limited to
        // PICTURE_LARGE_LIMIT on each side; otherwise the default picture is set directly.
        if (!content.image.isNullOrEmpty()) {
            Glide.with(this)
                .load(appUtil.getDownloadUrl(content.image!!))
                .transform(LimitSizeTransformation(AppConfig.PICTURE_LARGE_LIMIT, AppConfig.PICTURE_LARGE_LIMIT))
                .placeholder(R.mipmap.defualt_news)
                .into(findViewById<ImageView>(R.id.img_cover))
        } else {
            findViewById<ImageView>(R.id.img_cover).setImageResource(R.mipmap.defualt_news)
        }
        // Both coordinates must be non-empty. If either is missing, the marker and camera stay as
        // they were and the open-map button gets no new listener.
        if (!content.latitude.isNullOrEmpty() && !content.longitude.isNullOrEmpty()) {
            val latitude = content.latitude!!
            val longitude = content.longitude!!
            mapFragment.getMapAsync { map ->
                try {
                    markerAdd?.remove()
                    val latLng = LatLng(latitude.toDouble(), longitude.toDouble())

                    markerAdd = map.addMarker(MarkerOptions().position(latLng))
                    // Moves the camera to the marker at zoom level 16.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            findViewById<CardView>(R.id.btn_open_map).setOnClickListener {
                // Starts Google Maps turn-by-turn navigation to the coordinates. If that app is
                // not installed, startActivity throws ActivityNotFoundException, which is caught
                // and shown as the generic error toast.
                try {
                    val gmmIntentUri =
                        Uri.parse("google.navigation:q=$latitude,$longitude")
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    mapIntent.setPackage("com.google.android.apps.maps")
                    startActivity(mapIntent)
                } catch (e: Exception) {
                    Toast.makeText(this, resources.getString(R.string.alert_error), Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
        // Runs whether or not coordinates exist; a Kotlin string template writes a null as the
        // text "null".
        findViewById<MyNoHLTextView>(R.id.txt_lat_lng).text = "${content.latitude}, ${content.longitude}"
    }
}
