/*
 * Shows a popup screen built from the first popup item the view model delivers, and stores the
 * user's "show again" choice when it is closed. Each onResume asks popUpViewModel for the popup;
 * the result comes back through the popupContent LiveData, whose observer passes item 0 to
 * setContent. setContent fills the views and stores the link in url, which the source button later
 * opens in another app.
 */
package com.lanvitix.android.dld.ui.content.popup

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation
import com.lanvitix.android.dld.data.local.MyPreferenceManager
import com.lanvitix.android.dld.data.model.content.PopUp
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_pop_up.*
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.getDefaultScope
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PopUpActivity: BaseActivity() {

    /**
     * Built on first access, so the view model is only resolved once the activity code first
     * touches it.
     */
    private val popUpViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel<PopUpViewModel>()
    }

    private val myPreferenceManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getDefaultScope().get<MyPreferenceManager>()
    }

    private val commonRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getDefaultScope().get<CommonRepository>()
    }

    /**
     * Set only when content has a non-blank link, so an older link stays here, while its button is
     * hidden.
     */
    var url: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pop_up)
        initActivity()
    }

    override  fun init() {
        overlapStatusBar(rootLayout)
    }

    override fun setObserver() {
        // The view model only posts non-null, non-empty lists, so index 0 always exists; any later
        // items are ignored.
        popUpViewModel.popupContent.observe(this, Observer { popupContent ->
            setContent(popupContent[0])
        })
    }

    override fun setViewListener() {
        // Both branches record the popup date; only the stored flag differs, being the opposite of
        // the checkbox state.
        btn_main.setOnClickListener {
            // A checked box stops the popup from being shown again
            if (checkbox.isChecked) {
                commonRepository.setIsPopup(false)
                myPreferenceManager.setPopupDate()
            } else {
                commonRepository.setIsPopup(true)
                myPreferenceManager.setPopupDate()
            }
            finish()
        }
        // The link is parsed at click time. The button is visible only after setContent found a
        // non-blank url.
        btn_source.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        }
    }

    fun setContent(content: PopUp) {
        text_header.text = content.title
        // API 24 and newer take the mode flag; older versions only have the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text_des.text = Html.fromHtml(content.description, Html.FROM_HTML_MODE_LEGACY)
        } else {
            text_des.text = Html.fromHtml(content.description)
        }
        // With no image the view keeps its current drawable, since Glide is never called.
        if (!content.image.isNullOrEmpty()) {
            Glide.with(this)
                .load(appUtil.getDownloadUrl(content.image))
                .transform(LimitSizeTransformation(AppConfig.PICTURE_LARGE_LIMIT, AppConfig.PICTURE_LARGE_LIMIT))
                .placeholder(R.mipmap.defualt_news)
                .into(image_popup)
        }
        // A whitespace-only link counts as blank and hides the source button.
        if (!content.url.isNullOrBlank()) {
            url = content.url
            btn_source.visibility = View.VISIBLE
        } else {
            btn_source.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, for example on return from the browser, so the content is fetched
        // again and redrawn.
        popUpViewModel.getPopup()
    }
}
