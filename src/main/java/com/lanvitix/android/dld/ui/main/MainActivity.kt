/*
 * Runs the app's home screen, which shows a banner carousel with a detail overlay, a notification
 * badge, the user's avatar, and a grid of buttons that open other screens or outside pages.
 * onCreate and onNewIntent both store the incoming intent and then call initActivity. State
 * arrives through LiveData on MainViewModel, which setObserver binds to views, and onResume asks
 * the view model to reload each time the screen returns. Guests get a dialog or the login screen
 * instead of member-only screens. The popup overlay state is shared by showPopUpAdsBanner and
 * onBackPressed.
 */
package com.lanvitix.android.dld.ui.main

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.util.Linkify
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.URLUtil
import android.widget.Toast

import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.dialog.GuestDialogFragment
import com.lanvitix.android.dld.common.service.AppGcmService
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation
import com.lanvitix.android.dld.data.model.content.Banner
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseActivity
import com.lanvitix.android.dld.ui.complain.ComplainActivity
import com.lanvitix.android.dld.ui.contact.ContactActivity
import com.lanvitix.android.dld.ui.content.event.EventActivity
import com.lanvitix.android.dld.ui.content.knowledge.KnowledgeListActivity
import com.lanvitix.android.dld.ui.content.news.NewsActivity
import com.lanvitix.android.dld.ui.content.noti.NotificationActivity
import com.lanvitix.android.dld.ui.content.popup.PopUpActivity
import com.lanvitix.android.dld.ui.content.service.ServiceActivity
import com.lanvitix.android.dld.ui.form.farm.FarmActivity
import com.lanvitix.android.dld.ui.service.PublicServiceActivity
import com.lanvitix.android.dld.ui.user.editprofile.EditProfileActivity
import com.lanvitix.android.dld.ui.user.login.LoginActivity
import com.lanvitix.android.dld.ui.user.profile.ProfileActivity

import com.hwangjr.rxbus.annotation.Subscribe

import jp.wasabeef.blurry.Blurry

import kotlinx.android.synthetic.main.activity_main.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : BaseActivity() {

    private val mainViewModel: MainViewModel by viewModel()
    private val commonRepository: CommonRepository by inject()
    /**
     * Holds the intent the screen was last started with. handleIntent reads its extras, so
     * onNewIntent must replace it before init runs again.
     */
    private lateinit var activityIntent: Intent
    /**
     * True while the banner overlay is visible. onBackPressed uses it to close the overlay instead
     * of asking to quit.
     */
    private var isPopupShow = false

    /**
     * Per-instance guard that lets PopUpActivity start at most once, even though isPopup can emit
     * again after each reload in onResume.
     */
    private var isPopUpAc = true
    /**
     * Keeps the page callback registered last, so setBanner can unregister it before adding a new
     * one and callbacks don't pile up across banner emissions.
     */
    private var bannerPageCallback: ViewPager2.OnPageChangeCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        activityIntent = intent
        initActivity()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Activity.onNewIntent does not change getIntent(), so the new intent is stored here and
        // its extras reach handleIntent.
        activityIntent = intent
        initActivity()
    }

    /**
     * Runs handleIntent last because, with no stored profile, it opens login and clears the task.
     */
    override fun init() {
        layoutFullScreen()
        paddingNavigationBar(rootLayout)
        setViewMargin()
        handleIntent()
    }

    override fun setObserver() {
        mainViewModel.loading.observe(this) {
            if (it) {
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }
        }

        mainViewModel.alertMessage.observe(this){
            // Messages containing "Resource:" carry a string resource reference that is resolved
            // to text; "ONSTO" marks a session timeout. Any other message is shown as-is.
            if (it.contains("Resource:")) {
                Toast.makeText(this,getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
            } else if (it.contains("ONSTO")) {
                appUtil.sessionTimeOut(this, it.substringAfter("ONSTO"))
            } else {
                Toast.makeText(this,it, Toast.LENGTH_SHORT).show()
            }
        }

        mainViewModel.banners.observe(this) {
            it.let { banners ->
                setBanner(banners)
            }
        }

        mainViewModel.moveBanner.observe(this) {
            it.let { pos ->
                banner.setCurrentItem(pos, true)
            }
        }

        // Shows the badge only for a positive count. Zero or less hides it.
        mainViewModel.countNotifications.observe(this) {
            if(it > 0){
                txt_count.text = it.toString()
                txt_count.visibility = View.VISIBLE
            }else{
                txt_count.visibility = View.GONE
            }
        }
        // Social-login accounts (non-empty googleId or facebookId) load imageProfile directly as a
        // URL. Other accounts pass it through getDownloadUrl. A social account with no image skips
        // Glide, so img_profile keeps whatever it showed before.
        mainViewModel.profile.observe(this){
            if(!it.googleId.isNullOrEmpty() || !it.facebookId.isNullOrEmpty()) {
                if(!it.imageProfile.isNullOrEmpty()) {
                    Glide.with(this).load(it.imageProfile)
                            .transform(LimitSizeTransformation(AppConfig.PICTURE_SMALL_LIMIT, AppConfig.PICTURE_SMALL_LIMIT))
                            .placeholder(R.mipmap.avatar).into(img_profile)
                }
            }else if(!it.imageProfile.isNullOrEmpty()){
                Glide.with(this).load(appUtil.getDownloadUrl(it.imageProfile!!))
                        .transform(LimitSizeTransformation(AppConfig.PICTURE_SMALL_LIMIT, AppConfig.PICTURE_SMALL_LIMIT))
                        .placeholder(R.mipmap.avatar).into(img_profile)
            }
        }

        mainViewModel.isPopup.observe(this){
            // All three conditions are needed. After the first launch, isPopUpAc stays false for
            // this instance.
            if(it && commonRepository.isPopup() && isPopUpAc){
                startActivity(Intent(this@MainActivity,PopUpActivity::class.java))
                isPopUpAc = false
            }
        }
    }


    override fun setViewListener() {
        swipe_container.setOnRefreshListener {
            // The pull indicator is stopped at once, because the loading observer shows
            // progressBar while reload runs.
            swipe_container.isRefreshing = false
            mainViewModel.reload()
        }

        btn_noti.setOnClickListener {
            if (appUtil.isGuest()) {
                val msg = resources.getString(R.string.alert_popup_guest)
                val dialog = GuestDialogFragment.newInstance(msg, false)
                dialog.show(supportFragmentManager, "")
            } else {
                startActivity(Intent(this, NotificationActivity::class.java))
            }
        }

        // Complain
        btn_home1.setOnClickListener {
            val guest = appUtil.isGuest()
            if (guest) {
                val msg = resources.getString(R.string.alert_popup_guest)
                val dialog = GuestDialogFragment.newInstance(msg, false)
                dialog.show(supportFragmentManager, "")
            } else {
                val user = mainViewModel.commonRepository.getUserProfile()
                // A null profile makes every field check count as empty, so the dialog appears.
                // For example, a profile that lacks only phoneNumber gets the dialog, and its
                // positive button opens EditProfileActivity.
                if (!user?.firstName.isNullOrEmpty() && !user?.lastName.isNullOrEmpty() &&
                    !user?.phoneNumber.isNullOrEmpty() && !user?.provinceCode.isNullOrEmpty()) {
                    startActivity(Intent(this, ComplainActivity::class.java))
                }else{
                    AlertDialog.Builder(this)
                        .setTitle(resources.getString(R.string.alert))
                        .setMessage(resources.getString(R.string.alert_req_info_complain))
                        .setPositiveButton(resources.getString(R.string.update_info)) { _, _ ->
                            startActivity(Intent(this,EditProfileActivity::class.java))
                        }
                        .setNegativeButton(resources.getString(R.string.cancel), null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show()
                }
            }
        }

        // Farm form, volunteers only
        btn_home2.setOnClickListener {
            if (appUtil.isGuest()) {
                val msg = resources.getString(R.string.alert_popup_guest)
                val dialog = GuestDialogFragment.newInstance(msg, false)
                dialog.show(supportFragmentManager,"")
            } else {
                val user = commonRepository.getUserProfile()
                // Comparing with true covers a null profile, which falls to the no-rights toast
                // like a non-volunteer.
                if (user?.isVolunteer == true) {
                    startActivity(Intent(this, FarmActivity::class.java))
                } else {
                    Toast.makeText(this, resources.getString(R.string.alert_right), Toast.LENGTH_SHORT).show()
                }
            }
        }

        // News, events, services, knowledge, contact and public service open without any guest
        // check.
        btn_home3.setOnClickListener {
            startActivity(Intent(this,NewsActivity::class.java))
        }

        btn_home4.setOnClickListener {
            startActivity(Intent(this,EventActivity::class.java))
        }

        btn_home5.setOnClickListener {
            startActivity(Intent(this,ServiceActivity::class.java))
        }

        btn_home6.setOnClickListener {
            startActivity(Intent(this,KnowledgeListActivity::class.java))
        }

        btn_home7.setOnClickListener {
            startActivity(Intent(this,ContactActivity::class.java))
        }

        btn_home8.setOnClickListener {
            startActivity(Intent(this,PublicServiceActivity::class.java))
        }

        btn_userProfile.setOnClickListener {
            if (appUtil.isGuest()) {
                // A guest tapping the avatar goes to login with skipLogin set to false, and
                // finish() removes the home screen, so Back does not return to it.
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("skipLogin", false)
                startActivity(intent)
                finish()
            } else {
                startActivity(Intent(this, ProfileActivity::class.java))
            }
        }

        btn_web.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("http://www.exampleagency.example")
            })
        }

        btn_fb.setOnClickListener {
            try{
                // getPackageInfo throws when the package isn't installed, and the catch then opens
                // the web page instead. The catch also covers a failure of the first
                // startActivity.
                packageManager.getPackageInfo("com.facebook.katana", 0)
                startActivity(Intent(
                    Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000001"))
                )
            }catch (e: Exception){
                startActivity(Intent(
                    Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleAgency/"))
                )
            }
        }

        btn_yt.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000/" +
                        "playlists")
            })
        }

        btn_line.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://liff.line.me/0000000000-EXAMPLE?accountId=exampleagency&openerPlatform=native&openerKey=talkroom%3Amessage#mst_challenge=CHALLENGE_PLACEHOLDER&mst_challenge=CHALLENGE_PLACEHOLDER")
            })
        }
    }

    override fun onResume() {
        // Runs on every return to the screen, including right after onCreate. The count is only
        // fetched for signed-in users, then the avatar and badges are refreshed, content is
        // reloaded and the daily statistic is updated.
        super.onResume()
        if (!appUtil.isGuest()) {
            mainViewModel.loadCountNotifications()
        }
        setUserStuff()
        mainViewModel.reload()
        mainViewModel.updateDailyStatistic()
    }

    /**
     * A push has arrived: the unread count is loaded again, as onResume does.
     */
    @Subscribe
    fun onReloadCountNoti(event: AppGcmService.EventReloadCountNoti) {
        if (!appUtil.isGuest()) {
            mainViewModel.loadCountNotifications()
        }
    }

    override fun onBackPressed() {
        // The overlay is closed and its blur removed first. The quit confirmation only appears
        // when no overlay is showing.
        if (isPopupShow){
            llpopup.visibility = View.GONE
            isPopupShow = false
            Blurry.delete(llblur)
        }else{
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.alert))
                .setMessage(resources.getString(R.string.alert_quit))
                .setPositiveButton(resources.getString(R.string.confirm)) { _, _ ->
                    finish()
                }
                .setNegativeButton(resources.getString(R.string.cancel), null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
        }
    }

    private fun setViewMargin() {
        // Views are not measured yet during init, so the widths are read on the first global
        // layout pass.
        val vto = rootLayout.viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on the first call, so the spacers are sized once per registration and
                // not on every later layout.
                rootLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Each of the five spacers gets a height equal to the reference view's width. For
                // example, a reference 24 px wide makes each spacer 24 px tall.
                val size = reference_margin.measuredWidth
                margin_vertical_0.layoutParams.height = size
                margin_vertical_0.requestLayout()
                margin_vertical_1.layoutParams.height = size
                margin_vertical_1.requestLayout()
                margin_vertical_2.layoutParams.height = size
                margin_vertical_2.requestLayout()
                margin_vertical_3.layoutParams.height = size
                margin_vertical_3.requestLayout()
                margin_vertical_4.layoutParams.height = size
                margin_vertical_4.requestLayout()
            }
        })
    }

    private fun setUserStuff() {
        val user = commonRepository.getUserProfile()
        val guest = appUtil.isGuest()
        // Guests see both member images. Members hide the first, and volunteers hide the second as
        // well.
        if (guest) {
            img_member1.visibility = View.VISIBLE
            img_member2.visibility = View.VISIBLE

        } else {
            img_member1.visibility = View.GONE
            if (user!!.isVolunteer) {
                img_member2.visibility = View.GONE

            } else {
                img_member2.visibility = View.VISIBLE
            }
        }

        // Same avatar rule as the profile observer, applied to btn_userProfile from the locally
        // stored profile.
        if(!user?.googleId.isNullOrEmpty() || !user?.facebookId.isNullOrEmpty()) {
            if(!user?.imageProfile.isNullOrEmpty()) {
                Glide.with(this).load(user!!.imageProfile)
                    .transform(LimitSizeTransformation(AppConfig.PICTURE_SMALL_LIMIT, AppConfig.PICTURE_SMALL_LIMIT))
                    .placeholder(R.mipmap.avatar).into(btn_userProfile)
            }
        }else if(!user?.imageProfile.isNullOrEmpty()){
            Glide.with(this).load(appUtil.getDownloadUrl(user!!.imageProfile!!))
                    .transform(LimitSizeTransformation(AppConfig.PICTURE_SMALL_LIMIT, AppConfig.PICTURE_SMALL_LIMIT))
                    .placeholder(R.mipmap.avatar).into(btn_userProfile)
        }
    }

    private fun handleIntent() {
        // A stored profile is treated as the signed-in condition. Without one, login opens and
        // finishAffinity closes every activity in this task below it.
        if (commonRepository.getUserProfile() != null) {
            val bundle = activityIntent.extras
            // Extras with contentType open the matching detail screen via getDetailIntent. id and
            // complainId are forwarded, and either is null when absent from the bundle.
            if (bundle?.containsKey("contentType") == true) {
                val contentType = bundle.getString("contentType")
                val intent = appUtil.getDetailIntent(contentType)
                intent.putExtra("id", bundle.getString("id"))
                intent.putExtra("complainId", bundle.getString("complainId"))
                startActivity(intent)
            }
        } else {
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("skipLogin", false)
            startActivity(intent)
            finishAffinity()
        }
    }

    /**
     * Replaces the adapter and the page-change callback on every banners emission. The callback
     * reports the current item back through setPositionBanner. The indicator is re-bound to the
     * pager only after the new adapter is set.
     */
    private fun setBanner(contents: ArrayList<Banner>) {
        // The adapter calls back with the tapped banner, which opens the overlay.
        banner.adapter = BannerPagerAdapter(contents,appUtil, onPopupShow = {
            showPopUpAdsBanner(it)
        })
        bannerPageCallback?.let { banner.unregisterOnPageChangeCallback(it) }
        banner.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                // Runs on every scroll state change (dragging, settling, idle), so the stored
                // position ends on the page the pager settled at.
                mainViewModel.positionBanner = banner.currentItem
            }
            // not implement
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            // not implement
            override fun onPageSelected(position: Int) {
            }
        }.also { bannerPageCallback = it })

        // Bound after the adapter is replaced so the indicator counts the new pages.
        indicator_banner.setViewPager2(banner)
    }

    private fun showPopUpAdsBanner(banner: Banner){
        // Missing title, description or url become empty strings. A missing url then fails
        // URLUtil.isValidUrl and shows the error toast.
        val title = banner.title ?: ""
        val description = banner.description ?: ""
        val images = banner.imagePopUp
        val link = banner.url ?: ""

        isPopupShow = true

        llpopup.visibility = View.VISIBLE
        // Blurs the backdrop with radius 25 at 1/2 sampling. onBackPressed removes it again with
        // Blurry.delete.
        Blurry.with(this).radius(25).sampling(2).onto(llblur)

        // With no popup image, Glide isn't called and img_popup keeps the previous banner's
        // picture.
        if (!images.isNullOrEmpty()) Glide.with(this).load(appUtil.getDownloadUrl(images))
            .transform(LimitSizeTransformation(AppConfig.PICTURE_LARGE_LIMIT, AppConfig.PICTURE_LARGE_LIMIT))
            .placeholder(R.mipmap.defualt_news)
            .into(img_popup)

        txt_popup_title.text = title
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            @Suppress("DEPRECATION")
            txt_popup_desc.text = Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT).toString()
        } else {
            @Suppress("DEPRECATION")
            txt_popup_desc.text = Html.fromHtml(description)
        }
        // Web addresses in the description text become tappable again after HTML parsing.
        Linkify.addLinks(txt_popup_desc, Linkify.WEB_URLS)
        // The listener is set again on each showing, so Read more always uses the current banner's
        // link.
        btn_readmore.setOnClickListener {
            if (URLUtil.isValidUrl(link)) {
                startActivity(Intent(Intent.ACTION_VIEW,Uri.parse(link)))
            } else {
                Toast.makeText(this, resources.getString(R.string.alert_error), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
