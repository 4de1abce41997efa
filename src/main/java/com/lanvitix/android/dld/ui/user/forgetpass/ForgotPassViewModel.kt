/*
 * Sends the forgot-password request through Api and exposes its outcome as LiveData for
 * ForgotPassActivity.
 */
package com.lanvitix.android.dld.ui.user.forgetpass

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ForgotPassViewModel(private val api: Api) : BaseViewModel() {

    private val _successMessage = MutableLiveData<String>()
    val successMessage : LiveData<String>
        get() = _successMessage

    fun forgetPassword(email: String) {

        _loading.value = true

        // The call runs on the io scheduler and results come back on the main thread, where
        // LiveData values may be set directly; the subscription is kept in disposeBag.
        disposeBag.add(api.forgetPassword(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only a code of OK counts as success.
                if (it.code == "OK") {
                    _loading.value = false
                    _successMessage.value = it.message
                } else {
                    onApiError(R.string.msg_calling_api_fail)
                }

            }, {

                handleGeneralApiError(it)

            }))
    }

}
