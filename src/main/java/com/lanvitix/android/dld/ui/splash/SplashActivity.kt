/*
 * Decides where the app goes after the splash screen. It waits for SplashViewModel's loadingFinish
 * signal, then opens UserGuideActivity on first launch, MainActivity when a profile is stored, or
 * LoginActivity otherwise. Extras carrying contentType, id and complainId are captured in init
 * only for a signed-in user and forwarded to MainActivity. init must run before the timer fires,
 * because it fills extra and may finish early without ever starting the timer. When the launcher
 * opens it on top of an existing task, it either forwards the extras into a fresh task or just
 * closes.
 */
package com.lanvitix.android.dld.ui.splash

import android.content.Intent
import android.os.Bundle
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.local.MyPreferenceManager
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseActivity
import com.lanvitix.android.dld.ui.main.MainActivity
import com.lanvitix.android.dld.ui.user.login.LoginActivity
import com.lanvitix.android.dld.ui.userguide.UserGuideActivity
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashActivity : BaseActivity() {
    private val splashViewModel: SplashViewModel by viewModel()
    private val myPreferenceManager: MyPreferenceManager by inject()
    private val commonRepository: CommonRepository by inject()

    /**
     * Holds the incoming extras only when they contain contentType and userProfile is not "0". It
     * stays null otherwise, which selects the plain MainActivity path below.
     */
    private var extra: Bundle? = null
    private lateinit var activityIntent: Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        activityIntent = intent
        initActivity()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        activityIntent = intent
        initActivity()
    }

    override fun setObserver() {
        splashViewModel.loadingFinish.observe(this) {
            // isFirst is cleared before navigating, so the user guide is shown on one launch only.
            if (myPreferenceManager.isFirst) {
                myPreferenceManager.isFirst = false
                startActivity(Intent(this, UserGuideActivity::class.java))
                finish()
            }
            else {
                // A userProfile of "0" routes to LoginActivity; any other value is treated as
                // signed in.
                if (!myPreferenceManager.userProfile.equals("0")) {
                    val mainIntent = Intent(this, MainActivity::class.java)
                    if (extra != null) {
                        val contentType = extra?.getString("contentType")
                        val id = extra?.getString("id")
                        mainIntent.putExtra("contentType", contentType)
                        mainIntent.putExtra("id", id)
                        mainIntent.putExtra("complainId", extra?.getString("complainId"))
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(mainIntent)
                        finish()
                    }
                    else {
                        startActivity(mainIntent)
                        finish()
                    }
                }
                else {
                    val mainIntent = Intent(this, LoginActivity::class.java)
                    mainIntent.putExtra("skipLogin", false)
                    startActivity(mainIntent)
                    finish()
                }
            }
        }
    }

    override fun init() {
        layoutFullScreen()

        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("contentType")) {
                if (!myPreferenceManager.userProfile.equals("0")) {
                    extra = extras
                }
            }
        }
        // Launched from the launcher while the app task already exists
        if (!isTaskRoot
            && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            && intent.action != null
            && intent.action!! == Intent.ACTION_MAIN) {
            // Returning from this branch skips the timer, so loadingFinish never fires for this
            // instance. With no captured extras the splash simply closes.
            if (extra != null) {
                val mainIntent = Intent(this, MainActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                val contentType = extra?.getString("contentType")
                val id = extra?.getString("id")
                mainIntent.putExtra("contentType", contentType)
                mainIntent.putExtra("id", id)
                mainIntent.putExtra("complainId", extra?.getString("complainId"))
                startActivity(mainIntent)
                finish()
            }
            else {
                finish()
            }
            return
        }

        // Only reached when the launcher-relaunch branch above did not return; setObserver's
        // callback does the navigation once the delay ends.
        splashViewModel.startSplashScreen()
    }

    override fun setViewListener() {

    }

}
