package com.lanvitix.android.dld.common.widget

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.SupportMapFragment

/**
 * Map fragment that reports every touch on the map to its listener, so a screen can stop an
 * enclosing ScrollView from taking the gesture.
 */
class InterceptMapFragment : SupportMapFragment() {

    private var listener: OnTouchListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The map view is wrapped in a frame that sees every touch first.
        val touchFrame = TouchFrame(inflater.context)
        // If super returns no view, the frame is returned empty.
        super.onCreateView(inflater, container, savedInstanceState)?.let { touchFrame.addView(it) }
        return touchFrame
    }

    fun setListener(listener: OnTouchListener) {
        this.listener = listener
    }

    interface OnTouchListener {
        fun onTouch()
    }

    private inner class TouchFrame(context: Context) : FrameLayout(context) {
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            // The listener hears every event (down, move and up) before the map does. The map
            // still gets the event.
            listener?.onTouch()
            return super.dispatchTouchEvent(ev)
        }
    }
}
