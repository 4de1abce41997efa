/*
 * Fetches the contact record for ContactActivity and exposes it as read-only LiveData, while
 * loading and error reporting go through BaseViewModel.
 */
package com.lanvitix.android.dld.ui.contact

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.Contact
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ContactViewModel(
    private val api: Api,
    private val commonRepository: CommonRepository
) : BaseViewModel() {
    private val _contact = MutableLiveData<Contact>()
    val contact: LiveData<Contact> = _contact

    fun loadContact() {
        // The request runs on the io scheduler with the stored token, and its result is handled on
        // the main thread, where LiveData values may be set directly.
        _loading.value = true
        disposeBag.add(api.getContact(commonRepository.getToken())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.code == "OK") {
                    _loading.value = false
                    _contact.value = response.data
                } else {
                    // A reply whose code is not "OK" shows a generic failure string, and the
                    // contact value stays unchanged.
                    onApiError(R.string.msg_calling_api_fail)
                }
            }, { throwable ->
                handleGeneralApiError(throwable)
            })
        )
    }
}
