// Stand-in for the Google Maps fragment (Maps needs Google Play services and a key): a plain grey
// view listing the map's markers (a tap on one is an info-window click) and a GoogleMap that keeps
// the markers, camera and listeners the app sets, handed to getMapAsync callbacks.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

open class SupportMapFragment : Fragment() {

    private val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = LinearLayout(inflater.context)
        view.orientation = LinearLayout.VERTICAL
        view.setBackgroundColor(Color.rgb(224, 224, 224))
        map.view = view
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        map.view = null
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}
