// Stand-in for the Google Maps map object (Maps needs Google Play services): keeps the markers,
// the camera (target and zoom) and the listeners; the visible region follows from the camera and
// the view's size in Web Mercator, and each camera move ends in an idle callback.
package com.google.android.gms.maps

import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.VisibleRegion
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh

/**
 * Holds the markers, the camera's target and zoom, and two listeners; markers become text rows in
 * the fragment's view, where tapping a row counts as an info-window click, and the projection
 * works out the visible box from the camera and the view's size in dp.
 */
class GoogleMap internal constructor() {

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    val markers = ArrayList<Marker>()
    var mapType = MAP_TYPE_NORMAL
    var target = LatLng(0.0, 0.0)
        private set
    var zoom = 0f
        private set
    private var onInfoWindowClickListener: OnInfoWindowClickListener? = null
    private var onCameraIdleListener: OnCameraIdleListener? = null

    internal var view: LinearLayout? = null
        set(value) {
            field = value
            showMarkers()
        }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(this, options.position, options.title, options.snippet)
        markers.add(marker)
        showMarkers()
        return marker
    }

    internal fun removeMarker(marker: Marker) {
        markers.remove(marker)
        showMarkers()
    }

    private fun showMarkers() {
        val view = view ?: return
        view.removeAllViews()
        for (marker in markers) {
            view.addView(TextView(view.context).apply {
                text = listOfNotNull(marker.title ?: marker.position.toString(), marker.snippet).joinToString("\n")
                setPadding(24, 16, 24, 16)
                setOnClickListener { onInfoWindowClickListener?.onInfoWindowClick(marker) }
            })
        }
    }

    fun moveCamera(update: CameraUpdate) {
        target = update.target
        zoom = update.zoom
        Handler(Looper.getMainLooper()).post { onCameraIdleListener?.onCameraIdle() }
    }

    /**
     * Jumps to the new camera at once with no animation, unlike Google Maps, which animates the
     * move.
     */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        onInfoWindowClickListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        onCameraIdleListener = listener
    }

    val projection: Projection
        get() {
            val density = view?.resources?.displayMetrics?.density ?: 1f
            val width = (view?.width ?: 0).let { if (it > 0) it / density else 256f }
            val height = (view?.height ?: 0).let { if (it > 0) it / density else 256f }
            val world = 256 * 2.0.pow(zoom.toDouble())
            val sinLat = sin(Math.toRadians(target.latitude))
            val x = (target.longitude + 180) / 360 * world
            val y = (0.5 - ln((1 + sinLat) / (1 - sinLat)) / (4 * PI)) * world
            fun at(px: Double, py: Double) =
                LatLng(Math.toDegrees(atan(sinh(PI * (1 - 2 * py / world)))), px / world * 360 - 180)
            return Projection(VisibleRegion(LatLngBounds(at(x - width / 2, y + height / 2), at(x + width / 2, y - height / 2))))
        }

    companion object {
        const val MAP_TYPE_NORMAL = 1
    }
}

class Projection internal constructor(val visibleRegion: VisibleRegion)

class CameraUpdate internal constructor(internal val target: LatLng, internal val zoom: Float)

object CameraUpdateFactory {
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}
