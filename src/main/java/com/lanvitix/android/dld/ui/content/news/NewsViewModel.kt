/*
 * Fetches news categories with the stored token and exposes them through categories. The
 * all-category entry is always placed at the front. Loading and error reporting go through
 * BaseViewModel's _loading, onApiError and handleGeneralApiError.
 */
package com.lanvitix.android.dld.ui.content.news

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.Category
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class NewsViewModel(
    private val api: Api,
    private val commonRepository: CommonRepository
) : BaseViewModel() {

    private val _categories = MutableLiveData<ArrayList<Category>>()
    val categories: LiveData<ArrayList<Category>> = _categories

    fun loadCategory() {
        _loading.value = true

        // The request runs on the io scheduler and its result is handled on the main thread, so
        // LiveData values can be set directly. The subscription is held in disposeBag.
        disposeBag.add(api.getCategory(commonRepository.token, "news").subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({ resp ->
                if (resp.code == "OK") {
                    _loading.value = false

                    // Leading "all" category shown before the server categories
                    val allCategory = Category()
                    allCategory.categoryName = "ทั้งหมด"
                    val list = arrayListOf<Category>()
                    list.add(allCategory)
                    // If data is null the list holds only the all entry. If the server returns
                    // three categories, the list has four, at indexes 0 to 3.
                    resp.data?.let { list.addAll(it) }

                    // Emitting this list triggers the activity's initViewPager.
                    _categories.value = list

                } else {
                    onApiError(R.string.msg_calling_api_fail)
                }
            }, { error ->
                handleGeneralApiError(error)
            }))
    }
}
