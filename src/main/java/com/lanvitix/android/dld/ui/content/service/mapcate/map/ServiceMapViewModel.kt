/*
 * Supplies the service map's data: a category code set by init, a default centre taken from a
 * one-item service query, and the locations inside a visible bounding box. Both requests run on
 * the IO scheduler and post results on the main thread into LiveData that the fragment observes,
 * and both subscriptions go into disposeBag. init must come first because both requests send
 * categoryCode. A response code other than "OK" goes to onApiError, and a failed call goes to
 * handleGeneralApiError.
 */
package com.lanvitix.android.dld.ui.content.service.mapcate.map

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.content.ServiceLocation
import com.lanvitix.android.dld.data.model.response.ResponseService
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ServiceMapViewModel(
    private val api: Api,
    private val commonRepository: CommonRepository
) : BaseViewModel() {

    /**
     * (0,0) here means no default position was found.
     */
    private val _defaultLatLng = MutableLiveData<LatLng>()
    val defaultLatLng: LiveData<LatLng>
        get() = _defaultLatLng

    private val _locations = MutableLiveData<ArrayList<ServiceLocation>>()
    val locations: LiveData<ArrayList<ServiceLocation>>
        get() = _locations

    /**
     * Null sends no category filter. Before init is called it holds "".
     */
    private var categoryCode: String? = ""

    fun init(key: String) {
        // This one fixed key clears the filter; any other key, including "", is sent as it is.
        categoryCode = if (key == "ทั้งหมด") {
            null
        } else {
            key
        }
    }

    fun loadDefaultLocation() {
        // Only this request drives the progress indicator, and it is cleared on the "OK" path.
        _loading.value = true
        disposeBag.add(
            api.getService(
                commonRepository.getToken(),
                "",
                "3",
                1,
                null,
                categoryCode,
                0,
                1
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        if (response.code == "OK") {
                            _loading.value = false
                            setDefaultLocation(response)
                        } else {
                            onApiError(R.string.msg_calling_api_fail)
                        }
                    },
                    { throwable ->
                        handleGeneralApiError(throwable)
                    }
                )

        )
    }

    private fun setDefaultLocation(response: ResponseService) {
        // An empty result list yields the (0,0) placeholder value.
        if (response.data?.content != null && response.data.content.size == 0) {
            _defaultLatLng.value = LatLng(0.0, 0.0)
            return
        }
        // The first item of the result gives the centre. For example, latitude "13.7" and
        // longitude "100.5" give LatLng(13.7, 100.5), while a null or empty coordinate falls back
        // to (0,0).
        val item = response.data?.content!![0]
        val lat = item.latitude
        val lon = item.longitude
        if (!lat.isNullOrEmpty() && !lon.isNullOrEmpty()) _defaultLatLng.value =
            LatLng(lat.toDouble(), lon.toDouble())
        else _defaultLatLng.value = LatLng(0.0, 0.0)
    }

    /**
     * Takes the map bounds as strings, in the order south-west latitude, south-west longitude,
     * north-east latitude, north-east longitude. This request does not touch the loading flag.
     */
    fun loadServiceLocation(southWestLat: String, southWestLng: String, northEastLat: String, northEastLng: String) {
        disposeBag.add(
            api.getServiceLocation(
                commonRepository.getToken(),
                1,
                categoryCode,
                southWestLat,
                southWestLng,
                northEastLat,
                northEastLng
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        if (response.code == "OK") {
                            if (response.data?.content != null && response.data.content.size == 0) {
                                // an empty result keeps the markers already shown
                            } else {
                              // A non-empty list replaces the previous value, and the fragment's
                              // observer then adds one marker for each entry.
                              _locations.value = response.data!!.content
                            }
                        } else {
                            onApiError(R.string.msg_calling_api_fail)
                        }
                    },
                    { throwable ->
                        handleGeneralApiError(throwable)
                    }
                )

        )
    }

}
