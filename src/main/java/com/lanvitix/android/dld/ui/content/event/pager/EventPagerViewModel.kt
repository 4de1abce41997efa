/*
 * Fetches the event categories for the tab pager and publishes them through categories, with an
 * extra entry at index 0 that has only a fixed escaped name. Loading is switched on before the
 * call and off only after an OK response. Other outcomes go to onApiError or handleGeneralApiError
 * from BaseViewModel.
 */
package com.lanvitix.android.dld.ui.content.event.pager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.Category
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EventPagerViewModel(
    private val api: Api,
    private val commonRepository: CommonRepository
) : BaseViewModel() {

    private val _categories = MutableLiveData<ArrayList<Category>>()
    val categories:LiveData<ArrayList<Category>> get() = _categories

    fun loadCategory() {
        _loading.value = true

        disposeBag.add(
            api.getCategory(commonRepository.getToken(), "event")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        _loading.value = false
                        // This added entry has no categoryCode; EventPagerAdapter finds it by name
                        // and passes the name instead of a code.
                        val ca = Category().apply { categoryName = "\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14" }
                        val data = arrayListOf<Category>()
                        data.add(ca)
                        // If data is null the list still holds that one entry, so after an OK
                        // response the pager always has at least the first tab.
                        it.data?.let { it1 -> data.addAll(it1) }
                        _categories.value = data
                    } else {
                        onApiError("Resource:${R.string.error_general_details}")
                    }
                }, {
                    handleGeneralApiError(it)
                })
        )
    }
}
