// Stand-in for Google Play services' fused location (Play services don't run here): the last
// location comes from Android's LocationManager, the newest fix of its enabled providers, or none.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class FusedLocationProviderClient(private val context: Context) {

    /** Fails with the SecurityException when the app lacks the location permission. */
    val lastLocation: Task<Location>
        get() = try {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            Task(manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }, null)
        } catch (e: SecurityException) {
            Task(null, e)
        }
}
