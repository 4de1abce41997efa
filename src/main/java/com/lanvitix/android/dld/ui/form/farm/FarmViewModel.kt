/*
 * Calls the API with the stored token and exposes the resulting farm list through LiveData, which
 * the UI observes. The loading flag is raised before the request, and the network call runs on the
 * IO scheduler. The result is delivered on the main thread.
 */
package com.lanvitix.android.dld.ui.form.farm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.Farm
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Finds the farms of one owner by the owner's ID card number.
 */
class FarmViewModel(private val api: Api, val commonRepository: CommonRepository) :
    BaseViewModel() {

    /**
     * Private mutable source; outside code reads it only through farmsIdCard.
     */
    private val _farmsIdCard = MutableLiveData<ArrayList<Farm>>()
    val farmsIdCard: LiveData<ArrayList<Farm>> = _farmsIdCard

    fun searchByIdCard(idCard: String) {
        _loading.value = true
        disposeBag.add(
            api.getFarmIdCard(commonRepository.getToken(), idCard)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only a response code of exactly "OK" counts as success; any other code
                    // reports the general error string.
                    if (it.code == "OK") {
                        _loading.value = false
                        // A null data or content gives an empty list, so observers get a list
                        // rather than null.
                        _farmsIdCard.value = it.data?.content ?: arrayListOf()
                    } else {
                        onApiError(R.string.error_general)
                    }
                }, {
                    // Transport or parsing failures go to the shared error handler instead of the
                    // response-code branch.
                    handleGeneralApiError(it)
                })
        )
    }
}
