// Stand-in for Google Maps markers (Maps needs Google Play services): the options the app sets,
// and the marker a GoogleMap keeps until it is removed. The anchor is taken and not drawn.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class MarkerOptions {
    internal var position = LatLng(0.0, 0.0)
    internal var title: String? = null
    internal var snippet: String? = null

    fun position(latLng: LatLng) = apply { position = latLng }

    fun anchor(u: Float, v: Float) = this

    fun title(title: String?) = apply { this.title = title }

    fun snippet(snippet: String?) = apply { this.snippet = snippet }
}

class Marker internal constructor(private val map: GoogleMap, val position: LatLng, val title: String?, val snippet: String?) {
    var tag: Any? = null

    fun remove() = map.removeMarker(this)
}
