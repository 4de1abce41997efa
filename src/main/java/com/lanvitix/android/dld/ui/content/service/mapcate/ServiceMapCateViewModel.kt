/*
 * Fetches the "service" category list through Api with the token held by CommonRepository,
 * subscribing on the io scheduler and delivering on the main thread, then publishes it through
 * categories. The subscription is kept in disposeBag so it can be disposed with the ViewModel.
 */
package com.lanvitix.android.dld.ui.content.service.mapcate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.Category
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ServiceMapCateViewModel(
    private val api: Api,
    private val commonRepository: CommonRepository
) : BaseViewModel(){

    private val _categories = MutableLiveData<ArrayList<Category>>()
    val categories: LiveData<ArrayList<Category>> = _categories

    fun loadCategory(){
        _loading.value = true
        disposeBag.add(
            api.getCategory(commonRepository.token, "service")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        if (result.code == "OK"){
                            // Loading is cleared only in this success branch; a null data field
                            // still publishes an empty list.
                            _loading.value = false

                            val categories = ArrayList<Category>()
                            result.data?.let {
                                categories.addAll(it)
                            }

                            _categories.value = categories
                        }else{
                            // Any result code other than "OK" reports msg_calling_api_fail;
                            // network or parsing failures reach the second callback instead.
                            onApiError(R.string.msg_calling_api_fail)
                        }
                    },
                    { error ->
                        handleGeneralApiError(error)
                    }
                )
        )
    }

}
