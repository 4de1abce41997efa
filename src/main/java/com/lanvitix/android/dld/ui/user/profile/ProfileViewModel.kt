/*
 * Holds the profile screen's state. The profile is read from CommonRepository on demand, and
 * logout clears the push token on the server before local user data is wiped. Results reach the
 * activity through read-only LiveData views of private MutableLiveData fields.
 */
package com.lanvitix.android.dld.ui.user.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.ProfileH
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ProfileViewModel(
        private val api: Api,
        private val commonRepository: CommonRepository
) : BaseViewModel() {

    private val _profile = MutableLiveData<ProfileH.Profile>()
    val profile: LiveData<ProfileH.Profile>
        get() = _profile

    private val _logoutSuccess = MutableLiveData<Boolean>()
    val logoutSuccess : LiveData<Boolean>
        get() = _logoutSuccess

    fun getProfile() {
        // Synchronous repository read with no network call; the activity ignores a null value.
        _profile.value = commonRepository.getUserProfile()
    }

    fun removeGcmToken() {
        _loading.value = true
        // The null second argument sends no push token along with the session token. The call runs
        // on the io scheduler, and results return on the main thread, where setting LiveData.value
        // is allowed. The subscription is kept in disposeBag.
        disposeBag.add(
                api.updateGcmToken(commonRepository.getToken(), null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    if (it.code == "OK") {
                                        _loading.value = false
                                        // User data is cleared before logoutSuccess fires, so it
                                        // is already gone when the activity reacts by opening
                                        // LoginActivity.
                                        commonRepository.clearUserData()
                                        _logoutSuccess.value = true
                                    } else {
                                        // A reply whose code is not "OK" is reported as
                                        // msg_calling_api_fail and leaves user data in place.
                                        onApiError(R.string.msg_calling_api_fail)
                                    }

                                },
                                {
                                    // Thrown errors, such as network failures, go to
                                    // handleGeneralApiError instead.
                                    handleGeneralApiError(it)
                                })
        )
    }
}
