/*
 * Loads the signed-in user's farms page by page and keeps every loaded page in farms. getFarm asks
 * for page currentPage with 20 items, filtering only by the profile id. reload starts again from
 * page 0 with an empty list, and loadMore asks for the next page. The screen reads farms after
 * each updateData value.
 */
package com.lanvitix.android.dld.ui.form.farm.list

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
 * The farms the signed-in volunteer registered, one page of 20 at a time. updateData is "init"
 * for the first page, "update" for later ones and "none" when there is no farm.
 */
class FarmListViewModel(private val api: Api, val commonRepository: CommonRepository) :
    BaseViewModel() {

    private val _updateData = MutableLiveData<String>()
    val updateData: LiveData<String> = _updateData

    var farms = ArrayList<Farm>()

    /**
     * Zero-based page index sent to getFarm; with 20 items per page, page 1 holds items 20 to 39.
     */
    var currentPage = 0

    /**
     * Apart from the token, the only filter sent is the profile id; without a stored profile, null
     * is sent in its place.
     */
    fun getFarm() {
        _loading.value = true
        disposeBag.add(
            api.getFarm(
                commonRepository.getToken(),
                null,
                commonRepository.getUserProfile()?.id,
                null,
                null,
                null,
                null,
                null,
                null,
                currentPage,
                20,
                null,
                null,
                null,
                null
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        _loading.value = false
                        // Both counts must be zero to report "none". A page past the end, where
                        // totalElements is above zero and numberOfElements is 0, goes to "update"
                        // with nothing added.
                        if (it.data?.totalElements == 0 && it.data?.numberOfElements == 0) {
                            _updateData.value = "none"
                        } else if (farms.size == 0) {
                            farms.addAll(it.data!!.content!!)
                            _updateData.value = "init"
                        } else {
                            farms.addAll(it.data!!.content!!)
                            _updateData.value = "update"
                        }
                    } else {
                        onApiError(R.string.error_general)
                    }
                }, {
                    handleGeneralApiError(it)
                })
        )
    }

    /**
     * Resetting the page and clearing the list first makes the next response take the "init"
     * branch.
     */
    fun reload() {
        currentPage = 0
        farms.clear()
        getFarm()
    }

    /**
     * The page is raised before the call, and this method does not check it against the total; a
     * page past the end is handled by the "none"/"update" test in getFarm.
     */
    fun loadMore() {
        currentPage++
        getFarm()
    }
}
