/*
 * Fetches the "service" categories from Api with the token from CommonRepository on an IO thread,
 * and handles the result on the main thread. On code "OK" it publishes the list through
 * categories. Any other code becomes a string-resource error, and thrown errors go to
 * handleGeneralApiError.
 */
package com.lanvitix.android.dld.ui.content.service.pager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.Category
import com.lanvitix.android.dld.data.model.response.ResponseCategory
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ServicePagerViewModel(private val api: Api,
                            private val commonRepository: CommonRepository
                            ): BaseViewModel() {

    private val _categories = MutableLiveData<ArrayList<Category>>()
    val categories: LiveData<ArrayList<Category>> = _categories

    fun loadCategory() {
        // _loading, disposeBag and the error handlers come from BaseViewModel. Loading is raised
        // before the request starts.
        _loading.value = true
        // Holding the subscription in disposeBag lets it be disposed together with the view model.
        disposeBag.add(
            api.getCategory(commonRepository.getToken(), "service")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result: ResponseCategory ->
                        if (result.code == "OK") {
                            // Loading is lowered here only on success. The failure paths leave it
                            // to onApiError or handleGeneralApiError.
                            _loading.value = false

                            val categories = ArrayList<Category>()
                            // Null data yields an empty list, which the fragment's setTabs skips.
                            result.data?.apply {
                                categories.addAll(this)
                            }
                            _categories.value = categories
                        } else {
                            onApiError(R.string.msg_calling_api_fail)
                        }
                    },
                    { handleGeneralApiError(it) }
                )
        )
    }
}
