/*
 * Sends a password change request with the stored token and reports the result through
 * editSuccess, setting loading while the call is in flight. A response with code "OK" and a
 * profile saves that profile through CommonRepository. A response with "OK" but null data reports
 * failure.
 */
package com.lanvitix.android.dld.ui.user.changepass

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.ProfileH
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ChangePassViewModel(private val api : Api,  private val commonRepository: CommonRepository) : BaseViewModel(){
    private val _profile = MutableLiveData<ProfileH.Profile>()
    val profile : LiveData<ProfileH.Profile> = _profile

    private val _editSuccess = MutableLiveData<Boolean>()
    val editSuccess : LiveData<Boolean> = _editSuccess

    fun editPassword(oldPass : String , newPass : String , conPass : String) {
        _loading.value = true
        // The call runs on the IO scheduler and its results are delivered on the main thread,
        // which setting LiveData.value requires.
        disposeBag.add(api.editPassword(commonRepository.getToken(),oldPass,newPass,conPass)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == "OK") {
                    _loading.value = false
                    if (it.data != null) {
                        val profileH = it.data
                        // The current token is copied onto the returned profile before saving, so
                        // the stored profile keeps the session token.
                        profileH.token = commonRepository.getToken()
                        commonRepository.setUserProfile(profileH)
                        _editSuccess.value = true
                    }
                    else {
                        _editSuccess.value = false
                    }
                }
                else {
                    onApiError(R.string.msg_calling_api_fail)
                }
            },{
                handleGeneralApiError(it)
            }))
    }


}
