package com.lanvitix.android.dld.common.widget

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * Status bar helpers for screens whose content runs under the status bar.
 */
object StatusBarUtil {

    /**
     * Makes the status bar transparent and lays the content out behind it (the caller pads its
     * root view by the status bar height).
     */
    fun setTransparent(activity: Activity) {
        val window = activity.window
        // statusBarColor is ignored while the translucent flag is set, and takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // This lays the content out under the status bar, with insets kept stable as bars show and
        // hide.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }
}
