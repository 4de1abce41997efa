/*
 * Backs a staff-editing screen by exposing the cached user profile, province, center-department
 * and institute lists, and a success message as LiveData, and by sending admin-role changes to the
 * API. The screen fills the mutable editStaff holder, then manageAdmin turns its role flags into
 * at most one scoped code list and calls the API with the stored token. Each network call runs on
 * the io scheduler, delivers on the main thread, sets the loading flag from BaseViewModel and is
 * added to disposeBag. getProfile should run before manageAdmin, since the request's user id is
 * read from the profile LiveData.
 */
package com.lanvitix.android.dld.ui.user.editstaff

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.CenterDepartment
import com.lanvitix.android.dld.data.model.Institute
import com.lanvitix.android.dld.data.model.ProfileH
import com.lanvitix.android.dld.data.model.Province
import com.lanvitix.android.dld.data.model.observer.EditStaff
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EditStaffViewModel (private val api: Api, private val commonRepository: CommonRepository) : BaseViewModel() {
    private val _profile = MutableLiveData<ProfileH.Profile>()
    val profile: LiveData<ProfileH.Profile>
        get() = _profile

    private val _successMessage = MutableLiveData<String>()
    val successMessage: LiveData<String>
        get() = _successMessage

    private val _provinces = MutableLiveData<ArrayList<Province>>()
    val provinces: LiveData<ArrayList<Province>>
        get() = _provinces

    private val _centerDepartments = MutableLiveData<ArrayList<CenterDepartment>>()
    val centerDepartments: LiveData<ArrayList<CenterDepartment>>
        get() = _centerDepartments

    private val _institutes = MutableLiveData<ArrayList<Institute>>()
    val institutes: LiveData<ArrayList<Institute>>
        get() = _institutes

    /**
     * Form state that the screen fills in; manageAdmin reads its role flags and codes, and
     * setEditStaffZone writes its zone code.
     */
    var editStaff = EditStaff()

    /**
     * Copies the repository's cached profile into the LiveData only when one exists, so observers
     * get no update, rather than a null, when nothing is cached.
     */
    fun getProfile(){
        commonRepository.userProfile?.let {
            _profile.value = commonRepository.userProfile
        }
    }

    /**
     * Builds the role scope. Super and volunteer admins send all three code lists as null.
     * Otherwise the first true flag among zone, province and institute wins and sends a
     * one-element list, and the other two lists stay null. For example, isAdminZone with zoneCode
     * "3" sends zoneCodes ["3"] even if isAdminProvince is also true. If no flag is set, all three
     * lists are null.
     */
    fun manageAdmin(){
        var zoneCodes: ArrayList<String>? = null
        var instituteCodes: ArrayList<String>? = null
        var provinceCodes: ArrayList<String>? = null
        if(editStaff.isSuperAdmin || editStaff.isAdminVolunteer){
            // super and volunteer admins are not scoped to a zone, province or institute
        }
        else{
            if(editStaff.isAdminZone){
                zoneCodes = ArrayList()
                zoneCodes.add(editStaff.zoneCode)
            }
            else if(editStaff.isAdminProvince){
                provinceCodes = ArrayList()
                provinceCodes.add(editStaff.provinceCode)
            }
            else if(editStaff.isInstitute){
                instituteCodes = ArrayList()
                instituteCodes.add(editStaff.instituteCode)
            }
        }
        _loading.value = true
        // The user id comes from the profile LiveData, so it is null unless getProfile has already
        // published a profile.
        disposeBag.add(api.manageAdmin(commonRepository.token, profile.value?.id, instituteCodes, editStaff.isSuperAdmin, editStaff.isAdminVolunteer, zoneCodes, provinceCodes)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if(response.code == "OK") {
                    _loading.value = false
                    if(response.data != null){
                        // The returned profile replaces the cached one after the current token is
                        // copied onto it, so the cached profile keeps the token now in use.
                        val userProfile = response.data!!
                        userProfile.token = commonRepository.token
                        commonRepository.userProfile = userProfile
                        _successMessage.value = response.message
                    }
                    else{
                        // An OK code that carries no data is reported the same way as a failed
                        // call.
                        onApiError(R.string.msg_calling_api_fail)
                    }
                }else{
                    onApiError(R.string.msg_calling_api_fail)
                }
            }, {
                    e ->
                handleGeneralApiError(e)
            }))
    }


    /**
     * Loads the province list into provinces. An OK response with an empty list is reported as an
     * error, while a null list is posted to observers as it is.
     */
    fun loadProvince(){
        _loading.value = true
        disposeBag.add(api.getProvince()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if(response.code == "OK") {
                    _loading.value = false
                    if(response.data != null && response.data!!.isEmpty()){
                        onApiError(R.string.msg_calling_api_fail)
                    }
                    else{
                        _provinces.value = response.data
                    }
                }else{
                    onApiError(R.string.msg_calling_api_fail)
                }
            }, {
                    e ->
                handleGeneralApiError(e)
            }))
    }

    /**
     * Follows the same flow as loadProvince but posts the result to centerDepartments.
     */
    fun loadCenterDepartment(){
        _loading.value = true
        disposeBag.add(api.getCenterDepartment()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if(response.code == "OK") {
                    _loading.value = false
                    if(response.data != null && response.data!!.isEmpty()){
                        onApiError(R.string.msg_calling_api_fail)
                    }
                    else{
                        _centerDepartments.value = response.data
                    }
                }else{
                    onApiError(R.string.msg_calling_api_fail)
                }
            }, {
                    e ->
                handleGeneralApiError(e)
            }))
    }


    /**
     * Stores the code that matches a zone display name; any name not in the list maps to "1".
     */
    fun setEditStaffZone(zoneName: String){
        editStaff.zoneCode = getZoneCode(zoneName)
    }

    /**
     * Reverses getZoneCode for the codes "1" to "9" and returns the matching display name; any
     * other code returns the string "1".
     */
    fun getZoneName(zoneCode: String) : String{
        when(zoneCode){
            "1" -> {
                return "สำนักงานปศุสัตว์เขต 1"
            }
            "2" -> {
                return "สำนักงานปศุสัตว์เขต 2"
            }
            "3" -> {
                return "สำนักงานปศุสัตว์เขต 3"
            }
            "4" -> {
               return "สำนักงานปศุสัตว์เขต 4"
            }
            "5" -> {
                return "สำนักงานปศุสัตว์เขต 5"
            }
            "6" -> {
                return  "สำนักงานปศุสัตว์เขต 6"
            }
            "7" -> {
                return  "สำนักงานปศุสัตว์เขต 7"
            }
            "8" -> {
               return  "สำนักงานปศุสัตว์เขต 8"
            }
            "9" -> {
                return  "สำนักงานปศุสัตว์เขต 9"
            }
            else -> {
                return "1"
            }
        }
    }

    private fun getZoneCode(zoneName: String) : String{
        when(zoneName){
            "สำนักงานปศุสัตว์เขต 1" -> {
                return "1"
            }
            "สำนักงานปศุสัตว์เขต 2" -> {
                return "2"
            }
            "สำนักงานปศุสัตว์เขต 3" -> {
                return "3"
            }
            "สำนักงานปศุสัตว์เขต 4" -> {
                return "4"
            }
            "สำนักงานปศุสัตว์เขต 5" -> {
                return "5"
            }
            "สำนักงานปศุสัตว์เขต 6" -> {
                return "6"
            }
            "สำนักงานปศุสัตว์เขต 7" -> {
                return "7"
            }
            "สำนักงานปศุสัตว์เขต 8" -> {
                return "8"
            }
            "สำนักงานปศุสัตว์เขต 9" -> {
                return "9"
            }
            else -> {
                return "1"
            }
        }
    }

    /**
     * Maps a complaint category label to its code string; unknown labels fall back to "1", which
     * is also the code of one of the listed labels.
     */
    private fun getComplainCode(complainName: String) : String{
        when(complainName){
            "ร้องเรียนเจ้าหน้าที่" -> {
                return "4"
            }
            "แจ้งเบาะแส" -> {
                return "3"
            }
            "ขอความช่วยเหลือ" -> {
                return "1"
            }
            "แจ้งโรคระบาด" -> {
                return "2"
            }
            else -> {
                return "1"
            }
        }
    }

    /**
     * Requests institutes with the stored token and a null second argument, then applies the same
     * OK, empty and null handling as loadProvince before posting the list to institutes.
     */
    fun getInstitute() {
        _loading.value = true
        disposeBag.add(api.getInstitute(commonRepository.token, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if(response.code == "OK") {
                    _loading.value = false
                    if(response.data != null && response.data!!.isEmpty()){
                        onApiError(R.string.msg_calling_api_fail)
                    }
                    else{
                        _institutes.value = response.data
                    }
                }else{
                    onApiError(R.string.msg_calling_api_fail)
                }
            }, {
                    e ->
                handleGeneralApiError(e)
            }))
    }

}
