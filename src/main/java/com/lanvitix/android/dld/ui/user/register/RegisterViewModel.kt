/*
 * Drives the sign-up screen: it calls the remote Api for registration, login, push-token update
 * and a three-level address lookup, and exposes each result through a read-only LiveData backed by
 * a private mutable one. Every call sets the inherited loading flag, runs the request on the io
 * scheduler and handles the reply on the main thread, where the LiveData values are set. The
 * address lookups read addressProfile, which the caller fills step by step: a province code before
 * loadDistrict, a district code before loadSubDistrict, and all codes before register. After a
 * successful login the profile is stored in CommonRepository, in some cases only after
 * updateGcmToken succeeds.
 */
package com.lanvitix.android.dld.ui.user.register

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.messaging.FirebaseMessaging
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.AddressProfile
import com.lanvitix.android.dld.data.model.District
import com.lanvitix.android.dld.data.model.ProfileH
import com.lanvitix.android.dld.data.model.Province
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * api serves every network request; commonRepository supplies the stored push token and keeps the
 * logged-in profile.
 */
class RegisterViewModel(
    private val api: Api,
    private val commonRepository: CommonRepository
) : BaseViewModel() {

    private val _successMessage: MutableLiveData<String> = MutableLiveData()
    val successMessage: LiveData<String>
        get() = _successMessage

    /**
     * Emits the fixed text "login_normal" once the profile has been saved, whichever login path
     * was taken.
     */
    private val _loginSuccess: MutableLiveData<String> = MutableLiveData()
    val loginSuccess: LiveData<String>
        get() = _loginSuccess

    private val _provinces = MutableLiveData<ArrayList<Province>>()
    val provinces: LiveData<ArrayList<Province>>
        get() = _provinces

    private val _districts = MutableLiveData<ArrayList<District>>()
    val districts: LiveData<ArrayList<District>>
        get() = _districts

    private val _subDistricts = MutableLiveData<ArrayList<AddressProfile>>()
    val subDistricts: LiveData<ArrayList<AddressProfile>>
        get() = _subDistricts

    private val _profile = MutableLiveData<ProfileH.Profile>()
    val profile: LiveData<ProfileH.Profile>
        get() = _profile

    /**
     * Shared selection state: the UI writes codes here, and loadDistrict, loadSubDistrict and
     * register read them when called, so a code changed after a call does not affect that request.
     */
    var addressProfile:AddressProfile = AddressProfile()

    fun register(
        username: String,
        password: String,
        firstName: String,
        lastName: String,
        phoneNumber: String,
        idCard: String,
        addressNo: String?,
        zipcode: String?
    ) {
        _loading.value = true
        // The request runs on the io scheduler and the reply on the main thread, since
        // LiveData.value may only be set on the main thread; the disposable is kept in disposeBag.
        disposeBag.add(
            api.register(username,password,null, null,
                firstName,lastName,idCard,phoneNumber,addressNo,
                addressProfile.province_code,addressProfile.district_code,addressProfile.subDistrict_code,
                zipcode,true,null,null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if(response.code =="OK"){
                        _loading.value = false
                        // Success needs both code "OK" and this exact message text; any other
                        // message, even with code "OK", is reported as a general error.
                        if(response.message=="สมัครสมาชิกสำเร็จ"){
                            _successMessage.value = response.message
                        }else{
                            onApiError(R.string.general_error)
                        }
                    }else{
                        onApiError(R.string.general_error)
                    }

                },{ error ->
                    handleGeneralApiError(error)
                })
        )

    }

    fun login(username: String?, password: String?) {
        _loading.value = true
        disposeBag.add(
            api.login(username, password, null, null,null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if(response.data?.profile!=null){
                        _loading.value = false
                        // The null check above makes this !! safe to reach.
                        val member = response.data!!.profile
                        // Subscribes to topic "1" on every login that returns a profile, before
                        // either token branch.
                        FirebaseMessaging.getInstance().subscribeToTopic("1")
                        // A stored token other than "0" is sent to the server first, and the
                        // profile is saved only if that call succeeds; with "0" the profile is
                        // saved at once.
                        if(commonRepository.getGcmToken() != "0"){
                            updateGcmToken(member)
                        }else{
                            commonRepository.setUserProfile(member)
                            _loginSuccess.value = "login_normal"
                        }
                    }else{
                        // Any reply without a profile, including null data, is shown as an
                        // incorrect username or PIN.
                        onApiError(R.string.login_incorrect_username_or_pin_title)
                    }

                },{ error ->
                    handleGeneralApiError(error)
                })
        )
    }

    /**
     * Authenticates with the token from the login reply and, on success, copies the stored push
     * token into the profile before saving it, so the saved profile carries the token just sent.
     */
    private fun updateGcmToken(member: ProfileH.Profile){
        _loading.value = true
        disposeBag.add(
            api.updateGcmToken(member.token,commonRepository.getGcmToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if(response.code=="OK"){
                        _loading.value = false
                        member.gcmToken=commonRepository.getGcmToken()!!
                        commonRepository.setUserProfile(member)
                        _loginSuccess.value="login_normal"
                    }else{
                        onApiError(R.string.general_error)
                    }
                },{ error ->
                    handleGeneralApiError(error)
                })
        )
    }

    fun loadProvince() {
        _loading.value = true
        disposeBag.add(
            api.getProvince()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ province ->
                    if(province.code=="OK"){
                        _loading.value = false
                        // Only a non-null empty list is an error; a null list falls to the else
                        // branch and is posted as null, e.g. data = [] shows an error while data =
                        // null clears provinces.
                        if(province.data!=null&& province.data!!.isEmpty()){
                            onApiError(R.string.general_error)
                        }else{
                            _provinces.value = province.data
                        }
                    }else{
                        onApiError(R.string.general_error)
                    }
                },{error ->
                    handleGeneralApiError(error)
                })
        )
    }

    /**
     * Reads province_code from addressProfile when called, so it must be set before this runs.
     */
    fun loadDistrict() {
        _loading.value = true
        disposeBag.add(
            api.getDistrict(addressProfile.province_code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ district ->
                    if(district.code=="OK"){
                        _loading.value = false
                        if(district.data!=null&& district.data!!.isEmpty()){
                            onApiError(R.string.general_error)
                        }else{

                            _districts.value = district.data
                        }
                    }else{
                        onApiError(R.string.general_error)
                    }
                },{error ->
                    handleGeneralApiError(error)
                })
        )
    }

    /**
     * Sends both the district and province codes; the same empty-list rule as loadProvince
     * applies.
     */
    fun loadSubDistrict() {
        _loading.value = true
        disposeBag.add(
            api.getSubDistrict(addressProfile.district_code, addressProfile.province_code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ profile ->
                    if(profile.code=="OK"){
                        _loading.value = false
                        if(profile.data!=null&&profile.data!!.isEmpty()){
                            onApiError(R.string.general_error)
                        }else{
                            _subDistricts.value = profile.data
                        }
                    }else{
                        onApiError(R.string.general_error)
                    }
                },{ error ->
                        handleGeneralApiError(error)
                    })
        )
    }
}
