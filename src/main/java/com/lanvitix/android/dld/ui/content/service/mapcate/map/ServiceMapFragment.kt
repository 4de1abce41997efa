/*
 * Shows service locations of one category on a Google map. Startup asks the view model for a
 * default position. The defaultLatLng observer either shows a placeholder layout for (0,0) or
 * fetches the map asynchronously, centres it and installs its listeners. Each time the camera
 * settles, the visible bounds go to the view model, and the returned locations are drawn as
 * markers tagged with their id. Tapping a marker's info window opens the detail screen for that
 * id.
 */
package com.lanvitix.android.dld.ui.content.service.mapcate.map

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.lifecycle.Observer
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.FrameLayoutDisable
import com.lanvitix.android.dld.data.model.content.ServiceLocation
import com.lanvitix.android.dld.ui.BaseFragment
import com.lanvitix.android.dld.ui.content.service.detail.ServiceDetailActivity
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ServiceMapFragment : BaseFragment() {

    private val serviceMapViewModel: ServiceMapViewModel by viewModel()
    private val appUtil: AppUtil by inject()
    private lateinit var mContext: Context
    /**
     * Assigned only inside the getMapAsync callback. setMap and createMarker read it, which holds
     * because location loads start only from the camera-idle listener that setMap installs after
     * this assignment.
     */
    private lateinit var mGoogleMap: GoogleMap
    /**
     * Null when the view with id map is not a SupportMapFragment; the map is then never set up.
     */
    private var mapFragment: SupportMapFragment? = null
    /**
     * Read from the arguments on every access; an empty string when no category was stored, and
     * that value is passed on to the view model unchanged.
     */
    private val category: String get() = arguments?.getString("category") ?: ""

    /**
     * Inflates the layout of this fragment
     **/
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    /**
     * Callback when fragment attach to it's parent Activity
     **/
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Callback lifecycle when view just create
     **/
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        initFragment()
    }

    override fun init() {
        // Must run before loadDefaultLocation, because the request reads the category code that
        // init sets.
        serviceMapViewModel.init(category)
        serviceMapViewModel.loadDefaultLocation()
    }

    /**
     * set a live data observer
     **/
    override fun setObserver() {

        serviceMapViewModel.loading.observe(viewLifecycleOwner, Observer { isLoading ->
            if (isLoading) view?.findViewById<FrameLayoutDisable>(R.id.progressBar)?.visibility = View.VISIBLE
            else view?.findViewById<FrameLayoutDisable>(R.id.progressBar)?.visibility = View.GONE
        })

        serviceMapViewModel.alertMessage.observe(viewLifecycleOwner, Observer { message ->

            if (message.contains("Resource:")) {
                // Messages containing "Resource:" are turned back into a string resource id and
                // shown as localized text.
                Toast.makeText(activity, getString(FunctionUtil.getResourceIdFromViewModel(message)), Toast.LENGTH_SHORT).show()
            } else if (message.contains("ONSTO")) {
                // Session timeout, the text after the marker is passed on
                appUtil.sessionTimeOut(activity, message.substringAfter("ONSTO"))
            } else {
                // Any other message is shown exactly as received.
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }

        })

        // (0.0, 0.0) is the view model's value for "no usable default position", so the
        // placeholder replaces the map instead of centring on that point.
        serviceMapViewModel.defaultLatLng.observe(viewLifecycleOwner, Observer { latLng ->
            if (latLng.latitude == 0.0 && latLng.longitude == 0.0) {
                view?.findViewById<RelativeLayout>(R.id.dummy)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.ll_map)?.visibility = View.GONE
            } else {
                view?.findViewById<RelativeLayout>(R.id.dummy)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.ll_map)?.visibility = View.VISIBLE
                // Every non-zero emission requests the map again and reinstalls its listeners
                // through setMap.
                mapFragment?.getMapAsync { googleMap ->
                    mGoogleMap = googleMap
                    setMap(latLng)
                }
            }
        })


        // Markers are only added here, never cleared, so markers from earlier camera positions
        // stay on the map.
        serviceMapViewModel.locations.observe(viewLifecycleOwner, Observer { locations ->
            addLocations(locations)
        })
    }

    /**
     * set a view listeners
     **/
    override fun setViewListener() {

    }

    /**
     * Create an instance of this fragment
     **/
    companion object {
        /**
         * category is written to arguments and read in init, so it survives recreation.
         */
        fun newInstance(category: String): ServiceMapFragment {
            val fragment = ServiceMapFragment()
            fragment.arguments = Bundle().apply { putString("category", category) }
            return fragment
        }
    }

    private fun setMap(defaultLatLng: LatLng) {
        // The tag holds the location id set in addLocations and is forwarded as the "id" extra; a
        // marker without a tag sends a null id.
        mGoogleMap.setOnInfoWindowClickListener { marker ->
            val id = marker.tag as String?
            val intent = Intent(context, ServiceDetailActivity::class.java)
            intent.putExtra("id", id)
            startActivity(intent)
        }

        mGoogleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        // Centres on the default position at zoom level 15 without animation.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 15.0f))

        // Runs whenever camera movement settles, so every pan or zoom reloads locations for the
        // area now on screen.
        mGoogleMap.setOnCameraIdleListener {
            val bounds = mGoogleMap.projection.visibleRegion.latLngBounds

            // The arguments are ordered south-west latitude, south-west longitude, north-east
            // latitude, north-east longitude, which is the order loadServiceLocation takes them in.
            serviceMapViewModel.loadServiceLocation(bounds.southwest.latitude.toString(),bounds.southwest.longitude.toString(),bounds.northeast.latitude.toString(),bounds.northeast.longitude.toString())
        }
    }


    /**
     * A location whose latitude or longitude is null or not numeric throws inside the try block
     * and gets no marker, while the rest are still added. For example, "13.75" parses to 13.75,
     * but a null latitude fails on !! and that entry is skipped.
     */
    private fun addLocations(locations: ArrayList<ServiceLocation>) {
        for (index in locations.indices) {

            try {
                val lat = locations[index].latitude!!.toDouble()
                val lon = locations[index].longitude!!.toDouble()
                val marker = createMarker(
                    lat, lon,
                    locations[index].name1,
                    locations[index].name2
                )
                // The id is stored on the marker so the info-window listener can open the matching
                // detail screen.
                marker.tag = locations[index].id
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
    }


    private fun createMarker(
        latitude: Double,
        longitude: Double,
        title: String?,
        snippet: String?
    ): Marker {

        // Stays null when there is no snippet, so the marker then shows only its title.
        var cleanScript: String? = null

        // The snippet may contain HTML, and it is reduced to plain text because a marker snippet
        // shows raw text. For example, "<b>Open</b> daily" becomes "Open daily". API 24 and above
        // need the mode flag, while older versions use the one-argument call.
        if (snippet != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cleanScript = Html.fromHtml(snippet, Html.FROM_HTML_MODE_LEGACY).toString()
            } else {
                cleanScript = Html.fromHtml(snippet).toString()
            }
        }

        return mGoogleMap.addMarker(
            MarkerOptions()
                .position(LatLng(latitude, longitude))
                .anchor(0.5f, 0.5f)
                .title(title)
                .snippet(cleanScript)
        )
    }

}
