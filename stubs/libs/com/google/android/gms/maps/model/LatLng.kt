// Stand-in for the Google Maps geometry types (Maps needs Google Play services): a point in
// degrees, a south-west/north-east box, and the box a camera shows.
package com.google.android.gms.maps.model

/**
 * Unlike Maps, latitude is not clamped nor longitude wrapped.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds(val southwest: LatLng, val northeast: LatLng)

class VisibleRegion(val latLngBounds: LatLngBounds)
