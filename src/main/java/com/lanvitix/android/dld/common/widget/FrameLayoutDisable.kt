package com.lanvitix.android.dld.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Loading overlay: while visible it takes every touch, so the screen under it can't be used.
 */
class FrameLayoutDisable @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Returning true takes every touch that reaches the overlay, even without a click listener, so
     * none pass to views behind it.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = true
}
