/*
 * Holds the state of the farm add/edit form and drives its server calls, posting results to
 * LiveData that the screen observes. loadFarm fills farmId, farmCode, the address codes and the
 * picture lists. The province, district and sub-district loaders read addressProfile, so each
 * level's code must be set before the next level is loaded. saveFarm sends the owner data and, on
 * success, chains into saveAddress with the returned id, so loading stays on until the second call
 * answers. The picture methods keep imageArrayList, imageParts, deletePictures and serverPictures
 * in step and pad the visible list with "empty" slots.
 */
package com.lanvitix.android.dld.ui.form.farm.addedit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.AddressProfile
import com.lanvitix.android.dld.data.model.District
import com.lanvitix.android.dld.data.model.Farm
import com.lanvitix.android.dld.data.model.Province
import com.lanvitix.android.dld.data.model.response.ResponseAddressFarm
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody

/**
 * Adds a farm or edits one (farmId set): the owner and position through addEditFarm, then the
 * farm's address with its pictures through addAddressFarm, or editAddressFarm once the farm has a
 * farmCode.
 */
class FarmAddEditViewModel(private val api: Api, val commonRepository: CommonRepository) :
    BaseViewModel() {

    /**
     * Set only by loadFarm, after farmId, farmCode, the codes and the picture lists have been
     * filled, so an observer reading those fields sees the loaded farm's values.
     */
    private val _farm = MutableLiveData<Farm>()
    val farm: LiveData<Farm> = _farm

    /**
     * Set to true only when the address call succeeds; a failure of either save call goes to
     * onApiError or handleGeneralApiError instead.
     */
    private val _onSaveSuccess = MutableLiveData<Boolean>()
    val onSaveSuccess: LiveData<Boolean> = _onSaveSuccess

    private val _provinces = MutableLiveData<ArrayList<Province>>()
    val provinces: LiveData<ArrayList<Province>> = _provinces

    private val _districts = MutableLiveData<ArrayList<District>>()
    val districts: LiveData<ArrayList<District>> = _districts

    private val _subDistricts = MutableLiveData<ArrayList<AddressProfile>>()
    val subDistricts: LiveData<ArrayList<AddressProfile>> = _subDistricts

    /**
     * Shared by the district and sub-district loaders and both save calls; loadFarm writes its
     * four codes, turning a null code into an empty string.
     */
    var addressProfile = AddressProfile()

    /**
     * Null until a farm is loaded or the first save answers; it is passed to addEditFarm as it
     * stands and then replaced by the id in the response.
     */
    var farmId: String? = null
    /**
     * Null or empty makes saveAddress call addAddressFarm, otherwise editAddressFarm; it is set
     * from the loaded farm and from each successful address response.
     */
    var farmCode: String? = null

    // Server paths of the loaded farm come first, then the base64 of new pictures; each new
    // picture has its part in imageParts, in the same order.
    var imageArrayList = ArrayList<String>()
    /**
     * Multipart bodies of pictures not yet uploaded; when the list is empty, saveAddress uses the
     * call overloads that take no parts argument.
     */
    var imageParts = ArrayList<MultipartBody.Part>()
    /**
     * Server paths the user removed; only editAddressFarm sends them, so they are dropped when the
     * farm has no farmCode.
     */
    var deletePictures = ArrayList<String>()
    /**
     * The paths the loaded farm already had; onDeleteImage uses this list to tell old pictures
     * from new ones.
     */
    private var serverPictures = ArrayList<String>()

    /**
     * Only the first entry of the response content is used; a response without one, or with a code
     * other than "OK", is reported as a general error.
     */
    fun loadFarm(id: String) {
        _loading.value = true
        disposeBag.add(
            api.getFarmById(commonRepository.getToken(), id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val farm = it.data?.content?.firstOrNull()
                    if (it.code == "OK" && farm != null) {
                        _loading.value = false
                        farmId = farm.id
                        farmCode = farm.farmCode
                        addressProfile.province_code = farm.provinceCode ?: ""
                        addressProfile.district_code = farm.districtCode ?: ""
                        addressProfile.subDistrict_code = farm.subDistrictCode ?: ""
                        addressProfile.postal_code = farm.postalCode ?: ""
                        serverPictures = farm.picturesPath ?: arrayListOf()
                        // All three picture lists are emptied before the server paths are copied
                        // in, so a second load does not keep pictures or parts from the first.
                        imageArrayList.clear()
                        imageParts.clear()
                        deletePictures.clear()
                        imageArrayList.addAll(serverPictures)
                        // For example, 4 server paths get one "empty" slot (5 entries), and a farm
                        // with no pictures ends with 3 "empty" slots.
                        autoFillImageListRow()
                        _farm.value = farm
                    } else {
                        onApiError(R.string.error_general)
                    }
                }, {
                    handleGeneralApiError(it)
                })
        )
    }

    fun loadProvince() {
        _loading.value = true
        disposeBag.add(
            api.getProvince()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        _loading.value = false
                        _provinces.value = it.data
                    } else {
                        onApiError(R.string.error_general)
                    }
                }, {
                    handleGeneralApiError(it)
                })
        )
    }

    /**
     * Sends the province code held at call time, so the province must be chosen first.
     */
    fun loadDistrict() {
        _loading.value = true
        disposeBag.add(
            api.getDistrict(addressProfile.province_code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        _loading.value = false
                        _districts.value = it.data
                    } else {
                        onApiError(R.string.error_general)
                    }
                }, {
                    handleGeneralApiError(it)
                })
        )
    }

    /**
     * Needs both the district and the province code of addressProfile.
     */
    fun loadSubDistrict() {
        _loading.value = true
        disposeBag.add(
            api.getSubDistrict(addressProfile.district_code, addressProfile.province_code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        _loading.value = false
                        _subDistricts.value = it.data
                    } else {
                        onApiError(R.string.error_general)
                    }
                }, {
                    handleGeneralApiError(it)
                })
        )
    }

    /**
     * First step of a two-step save: addEditFarm creates the farm when farmId is null or updates
     * it otherwise. On success saveAddress runs, so loading is only cleared once the address call
     * succeeds.
     */
    fun saveFarm(
        idCard: String,
        ownerFirstName: String,
        ownerLastName: String,
        ownerPhone: String,
        latitude: String,
        longitude: String,
        placeName: String,
        postalCode: String
    ) {
        _loading.value = true
        disposeBag.add(
            api.addEditFarm(
                commonRepository.getToken(),
                farmId,
                idCard,
                ownerFirstName,
                ownerLastName,
                ownerPhone,
                latitude,
                longitude,
                placeName,
                addressProfile.province_code,
                addressProfile.district_code,
                addressProfile.subDistrict_code,
                postalCode
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A response with code "OK" but no data still counts as an error, and then
                    // saveAddress is not called.
                    if (it.code == "OK" && it.data != null) {
                        // Stored before saveAddress reads farmId, so the address of a new farm
                        // goes to the id just created.
                        farmId = it.data!!.id
                        saveAddress(latitude, longitude, placeName, postalCode)
                    } else {
                        onApiError(R.string.error_general)
                    }
                }, {
                    handleGeneralApiError(it)
                })
        )
    }

    /**
     * Picks one of four calls: add or edit, depending on farmCode, and with or without parts,
     * depending on imageParts. For example, a loaded farm that has a farmCode and no new pictures
     * uses editAddressFarm with deletePictures only.
     */
    private fun saveAddress(latitude: String, longitude: String, placeName: String, postalCode: String) {
        val token = commonRepository.getToken()
        val single: Single<ResponseAddressFarm> = if (farmCode.isNullOrEmpty()) {
            if (imageParts.size == 0) {
                api.addAddressFarm(token, farmId, latitude, longitude, placeName, addressProfile.province_code,
                    addressProfile.district_code, addressProfile.subDistrict_code, postalCode)
            } else {
                api.addAddressFarm(token, farmId, latitude, longitude, placeName, addressProfile.province_code,
                    addressProfile.district_code, addressProfile.subDistrict_code, postalCode, imageParts)
            }
        } else {
            if (imageParts.size == 0) {
                api.editAddressFarm(token, farmId, farmCode, latitude, longitude, placeName, addressProfile.province_code,
                    addressProfile.district_code, addressProfile.subDistrict_code, postalCode, deletePictures)
            } else {
                api.editAddressFarm(token, farmId, farmCode, latitude, longitude, placeName, addressProfile.province_code,
                    addressProfile.district_code, addressProfile.subDistrict_code, postalCode, deletePictures, imageParts)
            }
        }
        disposeBag.add(
            single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        _loading.value = false
                        // Keeps the old code when the response has none; once a code is known, a
                        // later save on the same view model uses editAddressFarm.
                        farmCode = it.data?.farmCode ?: farmCode
                        _onSaveSuccess.value = true
                    } else {
                        onApiError(R.string.error_general)
                    }
                }, {
                    handleGeneralApiError(it)
                })
        )
    }

    // pads the list with "empty" slots until it holds 3 or at least 5 entries
    fun autoFillImageListRow() {
        // Each call adds one slot: sizes 0 to 2 grow to 3 and size 4 grows to 5, while 3 or
        // anything from 5 up is left as it is.
        if (imageArrayList.size == 3 || imageArrayList.size >= 5) {
            return
        } else {
            imageArrayList.add("empty")
            autoFillImageListRow()
        }
    }

    /**
     * Fills the first "empty" slot, or appends when there is none, then pads. For example, [a,
     * empty, empty] plus b gives [a, b, empty], and [a, b, c] plus d gives [a, b, c, d, empty].
     * Only imageArrayList changes here; imageParts is not touched.
     */
    fun addReplaceImageList(input: String) {
        var isAdd = false
        for (i in imageArrayList.indices) {
            if (imageArrayList[i] == "empty") {
                imageArrayList[i] = input
                isAdd = true
                break
            }
        }
        if (!isAdd) {
            imageArrayList.add(input)
        }
        autoFillImageListRow()
    }

    /**
     * Returns how many more pictures fit under a limit of 5.
     */
    fun countPickLimit(): Int {
        // Counts the real entries only. For example, 2 pictures leave 3 more, and 5 or more leave
        // 0.
        val s = imageArrayList.count { it != "empty" }
        return if (s <= 5) 5 - s else 0
    }

    /**
     * A server picture is kept for deletePictures; a new one drops its part, whose index is the
     * number of new pictures before it.
     */
    fun onDeleteImage(position: Int, item: String) {
        // Example: with [s1, n1, n2, empty], where s1 is a server path, deleting position 2 counts
        // one new picture (n1) before it, so imageParts.removeAt(1) drops n2's part.
        if (serverPictures.contains(item)) {
            deletePictures.add(item)
        } else {
            imageParts.removeAt(imageArrayList.subList(0, position).count { it != "empty" && !serverPictures.contains(it) })
        }
        // The entry is removed only after the count, because the count reads the entries before
        // position. Padding then refills the list, for example from 2 back to 3 entries.
        imageArrayList.removeAt(position)
        autoFillImageListRow()
    }
}
