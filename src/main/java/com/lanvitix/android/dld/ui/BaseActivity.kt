/*
 * Gives every screen an injected event bus, app helper and screen helper, a fixed setup order, and
 * helpers that lay content under the system bars and then pad it back out. Each activity registers
 * on the bus in onCreate and unregisters in onDestroy, so its subscribers receive bus events for
 * the activity's whole life. Subclasses must call initActivity themselves once their views exist.
 */
package com.lanvitix.android.dld.ui

import android.graphics.Color
import android.os.Bundle
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.hwangjr.rxbus.Bus
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.util.ScreenUtils
import com.lanvitix.android.dld.common.widget.StatusBarUtil

import org.koin.android.ext.android.inject

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Koin resolves each of these lazily on first access, not when the activity is constructed.
     */
    protected val bus: Bus by inject()
    protected val appUtil: AppUtil by inject()
    protected val screenUtils: ScreenUtils by inject()

    protected abstract fun setViewListener()
    protected abstract fun setObserver()
    protected abstract fun init()

    /**
     * Observers are attached before listeners and init run, so any value that init publishes
     * reaches observers that are already in place.
     */
    protected fun initActivity() {
        this.setObserver()
        this.setViewListener()
        this.init()
    }

    protected fun layoutFullScreen() {
        window.run {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
            // The light status bar flag gives dark icons over the now transparent bar, and the
            // fullscreen layout flag lets content draw beneath it.
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

    protected fun paddingNavigationBar(rootLayout: ViewGroup) {
        val hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)

        // A bottom margin is added when a navigation bar is reported, or when the device has
        // neither a permanent menu key nor a back key and so must rely on soft keys.
        if (screenUtils.hasNavBar(resources) || (!hasMenuKey && !hasBackKey)) {
            // These params replace any existing layout params and are FrameLayout ones, with full
            // width and wrapped height.
            val paramsRoot = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            paramsRoot.setMargins(0, 0, 0, screenUtils.getNavigationBarHeight(this))
            rootLayout.layoutParams = paramsRoot
        }
    }

    protected fun overlapStatusBar(rootLayout: ViewGroup) {
        val statusBarHeight = screenUtils.getStatusBarHeight()
        // Top padding equals the status bar height, and left, right and bottom padding are reset
        // to zero.
        rootLayout.setPadding(0, statusBarHeight, 0, 0)

        StatusBarUtil.setTransparent(this)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        bus.unregister(this)
    }
}
