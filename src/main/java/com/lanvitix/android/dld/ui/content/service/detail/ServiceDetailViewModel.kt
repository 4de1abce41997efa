/*
 * Loads a single service location for the detail screen and publishes it through services.
 * loadServiceById() calls Api.getServiceById with the stored token on an IO thread and handles the
 * result on the main thread. A successful response publishes the first content item, a non-OK code
 * is reported through onApiError, and a thrown error goes to handleGeneralApiError. The
 * subscription is added to disposeBag, which the base class provides.
 */
package com.lanvitix.android.dld.ui.content.service.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.data.model.content.ServiceLocation
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.content.BaseContentViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ServiceDetailViewModel(
    private val api: Api,
    private val commonRepository: CommonRepository,
    appUtil: AppUtil
) :
    BaseContentViewModel(api, commonRepository, appUtil, "service") {

    private val _services = MutableLiveData<ServiceLocation>()
    /**
     * Exposed read-only so that only this view model can post values.
     */
    val services: LiveData<ServiceLocation> = _services

    fun loadServiceById(id: String) {
        disposeBag.add(
            api.getServiceById(commonRepository.getToken(), id, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.code == "OK") {
                        // Loading is turned off here only for an OK response; the two failure
                        // paths leave it to the base class handlers.
                        _loading.value = false
                        val data = response.data
                        if (data != null) {
                            val content = data.content
                            // A null or empty content list leaves services unchanged, so the
                            // activity receives no new value and keeps its current display.
                            if (content.isNullOrEmpty()) {
                                //no data
                            } else {
                                // Only the first item is shown, even if the response lists more
                                // than one.
                                _services.value = content[0]
                            }
                        }
                    } else {
                        // A response that arrives but has a code other than "OK" is reported with
                        // the generic API-failure string.
                        onApiError(R.string.msg_calling_api_fail)
                    }
                }, { error ->
                    handleGeneralApiError(error)
                })
        )
    }
}
