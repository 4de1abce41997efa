/*
 * Displays contact details with a banner, a logo and a map pin. init starts the load through
 * ContactViewModel. The observers registered in setViewListener then react to its LiveData: the
 * loading flag toggles a progress overlay, alert messages become toasts or a session timeout, and
 * each Contact emitted is drawn by setContactInfo. The map sits inside a scroll view, so a touch
 * on the map stops the scroll view from taking the gesture.
 */
package com.lanvitix.android.dld.ui.contact

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Toast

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
import com.lanvitix.android.dld.data.model.Contact
import com.lanvitix.android.dld.ui.BaseActivity

import de.hdodenhof.circleimageview.CircleImageView

import org.koin.androidx.viewmodel.ext.android.viewModel

class ContactActivity : BaseActivity() {
    private val contactViewModel: ContactViewModel by viewModel()
    private lateinit var mapFragment: InterceptMapFragment
    private var markerAdd: Marker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        initActivity()
    }

    override fun init() {
        layoutFullScreen()
        // mapFragment is lateinit and is read in setContactInfo, so this lookup has to happen
        // before the first Contact is drawn.
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as InterceptMapFragment
        mapFragment.setListener(object : InterceptMapFragment.OnTouchListener {
            override fun onTouch() {
                // Stops the enclosing ScrollView from intercepting this touch sequence, so
                // dragging on the map moves the map instead of scrolling the page.
                findViewById<ScrollView>(R.id.scrollView).requestDisallowInterceptTouchEvent(true)
            }
        })
        contactViewModel.loadContact()
    }

    override fun setObserver() {

    }

    @SuppressLint("SetTextI18n")
    override fun setViewListener() {
        contactViewModel.loading.observe(this@ContactActivity, {
            findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = if (it) View.VISIBLE else View.GONE
        })

        contactViewModel.alertMessage.observe(this@ContactActivity, {
            // Branches are checked in order, so a message that contains both markers is handled as
            // a resource reference. For a message of "ONSTO" followed by text, only that text is
            // passed to sessionTimeOut.
            when {
                it.contains("Resource:") -> {
                    Toast.makeText(this@ContactActivity, getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
                }
                it.contains("ONSTO") -> {
                    appUtil.sessionTimeOut(this@ContactActivity, it.substringAfter("ONSTO"))
                }
                else -> {
                    Toast.makeText(this@ContactActivity, it, Toast.LENGTH_SHORT).show()
                }
            }
        })

        contactViewModel.contact.observe(this@ContactActivity, {
            setContactInfo(it)
        })
    }

    @SuppressLint("SetTextI18n")
    private fun setContactInfo(item: Contact) {
        // Load Cover image
        if (item.imageBanner.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.img_cover).setImageResource(R.mipmap.defualt_news)
        } else {
            // Glide shows the default image until the download arrives, and
            // LimitSizeTransformation caps the image at the large limit. The logo below follows
            // the same pattern with the small limit.
            Glide.with(this@ContactActivity)
                .load(appUtil.getDownloadUrl(item.imageBanner!!))
                .transform(LimitSizeTransformation(AppConfig.PICTURE_LARGE_LIMIT, AppConfig.PICTURE_LARGE_LIMIT))
                .placeholder(R.mipmap.defualt_news)
                .into(findViewById<ImageView>(R.id.img_cover))
        }

        // Load Logo image
        if (item.imageLogo.isNullOrEmpty()) {
            findViewById<CircleImageView>(R.id.img_logo).setImageResource(R.mipmap.logodld)
        } else {
            Glide.with(this@ContactActivity)
                .load(appUtil.getDownloadUrl(item.imageLogo!!))
                .transform(LimitSizeTransformation(AppConfig.PICTURE_SMALL_LIMIT, AppConfig.PICTURE_SMALL_LIMIT))
                .placeholder(R.mipmap.logodld)
                .into(findViewById<CircleImageView>(R.id.img_logo))
        }

        // A null field shows "-", while an empty string is shown as it is.
        findViewById<MyNoHLTextView>(R.id.txt_name1).text = item.name1 ?: "-"
        findViewById<MyNoHLTextView>(R.id.txt_name2).text = item.name2 ?: "-"
        findViewById<MyNoHLTextView>(R.id.txt_address).text = item.address ?: "-"
        findViewById<MyNoHLTextView>(R.id.txt_tel).text = item.phoneNumber1 ?: "-"
        findViewById<MyNoHLTextView>(R.id.txt_fax).text = item.phoneNumber2 ?: "-"
        findViewById<MyNoHLTextView>(R.id.txt_mail).text = item.email ?: "-"
        findViewById<MyNoHLTextView>(R.id.txt_website).text = item.website ?: "-"

        if (!item.latitude.isNullOrEmpty() && !item.longitude.isNullOrEmpty()) {
            // Copied into non-null locals because the map callback runs later, asynchronously.
            val latitude = item.latitude!!
            val longitude = item.longitude!!
            mapFragment.getMapAsync {
                try {
                    // Removing the previous marker keeps a single pin when a contact is emitted
                    // more than once.
                    markerAdd?.remove()

                    val latLng = LatLng(latitude.toDouble(), longitude.toDouble())

                    markerAdd = it.addMarker(MarkerOptions().position(latLng))
                    it.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


    }
}
