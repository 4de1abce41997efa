/*
 * Holds the edit-profile screen's state, sends profile edits and address lookups to the Api, and
 * exposes the results as LiveData. checkBeforeEdit is the entry point for saving: with a new
 * picture in imgProfile it uploads that first and then calls editProfile with the returned path;
 * otherwise it calls editProfile directly. editProfile reads the profile id from the profile
 * LiveData, so getProfile should run first. It takes the volunteer and permission values from
 * oldProfile, which is loaded from CommonRepository at construction. The province, district and
 * sub-district loaders read codes from addressProfile, so each level's code must be set there
 * before the next level is loaded.
 */
package com.lanvitix.android.dld.ui.user.editprofile

import android.graphics.Bitmap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.AddressProfile
import com.lanvitix.android.dld.data.model.District
import com.lanvitix.android.dld.data.model.ProfileH
import com.lanvitix.android.dld.data.model.Province
import com.lanvitix.android.dld.data.model.response.ResponseAddressProfile
import com.lanvitix.android.dld.data.model.response.ResponseDistrict
import com.lanvitix.android.dld.data.model.response.ResponseEditProfile
import com.lanvitix.android.dld.data.model.response.ResponseProvince
import com.lanvitix.android.dld.data.model.response.ResponseUpload
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

class EditProfileViewModel(
    private val api: Api,
    private val commonRepository: CommonRepository
) : BaseViewModel() {

    private val _profile = MutableLiveData<ProfileH.Profile>()
    val profile: LiveData<ProfileH.Profile> get() = _profile
    private val _successMessage = MutableLiveData<String>()
    val successMessage: LiveData<String> get() = _successMessage
    private val _onSetValueImage = MutableLiveData<String>()
    val onSetValueImage: LiveData<String> get() = _onSetValueImage
    private val _provinces = MutableLiveData<ArrayList<Province>>()
    val provinces: LiveData<ArrayList<Province>> get() = _provinces
    private val _districts = MutableLiveData<ArrayList<District>>()
    val districts: LiveData<ArrayList<District>> get() = _districts
    private val _subDistricts = MutableLiveData<ArrayList<AddressProfile>>()
    val subDistricts: LiveData<ArrayList<AddressProfile>> get() = _subDistricts

    /**
     * Multipart body of a newly picked picture; a non-null value makes checkBeforeEdit take the
     * upload path.
     */
    var imgProfile: MultipartBody.Part? = null
    var bitmapProfile: Bitmap? = null
    /**
     * Image path sent with the edit. It is set from the upload response, or filled from the
     * current profile's imageProfile while still null.
     */
    private var imgProfilePath: String? = null
    var addressProfile = AddressProfile()
    /**
     * Snapshot of the stored profile taken at construction. editProfile dereferences it with !!,
     * so saving throws when no profile was stored at that time.
     */
    var oldProfile: ProfileH.Profile? = null

    init {
        oldProfile = commonRepository.getUserProfile()
    }


    fun getProfile() {
        // When the repository holds no profile, the profile LiveData is left unchanged.
        if (commonRepository.getUserProfile() != null) {
            _profile.value = commonRepository.getUserProfile()
        }
    }

    fun checkBeforeEdit(
        firstName: String,
        lastName: String,
        phoneNumber: String,
        idCard: String,
        addressNo: String?,
        zipcode: String
    ) {
        if (imgProfile != null) {
            // ถ้าเลือกรูปภาพใหม่
            uploadImageProfile(firstName, lastName, phoneNumber, idCard, addressNo, zipcode)
        } else {
            // ถ้าไม่ได้เลือกรูปภาพใหม่
            editProfile(firstName, lastName, phoneNumber, idCard, addressNo, zipcode)
        }

    }

    private fun editProfile(
        firstName: String,
        lastName: String,
        phoneNumber: String,
        idCard: String,
        addressNo: String?,
        zipcode: String
    ) {

        // This is null if getProfile has not posted a value yet, and it is then passed to the Api
        // as null.
        val id = profile.value?.id

        // Once an upload has set the path, later saves from this ViewModel keep sending it,
        // because nothing resets it.
        if (imgProfilePath == null) {
            imgProfilePath = profile.value?.imageProfile
        }


        // Loading stays true until a response arrives; only the OK branch sets it back to false
        // here.
        _loading.value = true
        disposeBag.add(
            api.editProfile(
                commonRepository.getToken(),
                id,
                firstName,
                lastName,
                idCard,
                phoneNumber,
                addressNo,
                addressProfile.getProvince_code(),
                addressProfile.getDistrict_code(),
                addressProfile.getSubDistrict_code(),
                zipcode,
                imgProfilePath,
                oldProfile!!.isVolunteer,
                oldProfile!!.permissionMenu,
                oldProfile!!.permissionButton

            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res: ResponseEditProfile ->
                    if (res.getCode() == "OK") {
                        _loading.value = false

                        if (res.getData() != null) {
                            val profile = res.getData()
                            // The current token is copied onto the returned profile before it
                            // replaces the stored one, so the stored copy keeps the session token.
                            profile!!.token = commonRepository.getToken()
                            commonRepository.setUserProfile(profile)
                            // Posting the server message is the success signal that the screen
                            // observes.
                            _successMessage.value = res.getMessage()
                        } else {
                            onApiError(R.string.app_error)
                        }

                    } else {
                        onApiError(R.string.app_error)
                    }

                }) {
                    // Errors emitted by the request go to the handler inherited from
                    // BaseViewModel.
                    handleGeneralApiError(it)
                })

    }

    private fun uploadImageProfile(
        firstName: String,
        lastName: String,
        phoneNumber: String,
        idCard: String,
        addressNo: String?,
        zipcode: String
    ) {
        _loading.value = true
        disposeBag.add(
            api.uploadImageProfile(commonRepository.getToken(), imgProfile!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res: ResponseUpload ->
                    if (res.getCode() == "OK") {
                        // Loading is cleared here, but editProfile sets it back to true at once
                        // for the second request.
                        _loading.value = false
                        // The path returned by the upload replaces the fallback, so editProfile
                        // sends the new image instead of the old one.
                        imgProfilePath = res.getData()

                        editProfile(
                            firstName,
                            lastName,
                            phoneNumber,
                            idCard,
                            addressNo,
                            zipcode
                        )

                    } else {
                        onApiError(R.string.app_error)
                    }

                }) {
                    handleGeneralApiError(it)
                })

    }

    fun loadProvince() {
        _loading.value = true
        disposeBag.add(
            api.getProvince().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res: ResponseProvince ->
                    if (res.getCode() == "OK") {
                        _loading.value = false
                        // A null list passes this check, because null != true, and is posted as
                        // null; only a non-null empty list goes to onApiError.
                        if (res.getData()?.isEmpty() != true) {
                            _provinces.value = res.getData()
                        } else {
                            onApiError(R.string.app_error)
                        }

                    } else {
                        onApiError(R.string.app_error)
                    }

                }) {
                    handleGeneralApiError(it)
                })
    }

    fun loadDistrict() {
        _loading.value = true
        // Districts are fetched for the province code currently held in addressProfile.
        disposeBag.add(
            api.getDistrict(addressProfile.getProvince_code()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res: ResponseDistrict ->
                    if (res.getCode() == "OK") {
                        _loading.value = false
                        if (res.getData()?.isEmpty() != true) {
                            _districts.value = res.getData()
                        } else {
                            onApiError(R.string.app_error)
                        }

                    } else {
                        onApiError(R.string.app_error)
                    }

                }) {
                    handleGeneralApiError(it)
                })
    }

    fun loadSubDistrict() {
        _loading.value = true
        // Sub-districts need both the district code and the province code from addressProfile.
        disposeBag.add(
            api.getSubDistrict(
                addressProfile.getDistrict_code(),
                addressProfile.getProvince_code()
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res: ResponseAddressProfile ->
                    if (res.getCode() == "OK") {
                        _loading.value = false
                        // This follows the same rule as loadProvince: an empty list is an error,
                        // while a null list is posted.
                        if (res.getData()?.isEmpty() != true) {
                            _subDistricts.value = res.getData()
                        } else {
                            onApiError(R.string.app_error)
                        }

                    } else {
                        onApiError(R.string.app_error)
                    }

                }) {
                    handleGeneralApiError(it)
                })
    }


}
