/*
 * Loads services page by page from Api.getService, 20 per page, and collects them in one growing
 * services list. init sets the query filters from a category key, reload starts again at page 0
 * with an empty list, and loadMoreService asks for the next page. Each successful result is
 * reported through updateData as "none", "init" or "update", and loading is raised while a request
 * runs.
 */
package com.lanvitix.android.dld.ui.content.service.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.content.ServiceLocation
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ServiceListViewModel(private val api: Api, private val commonRepository: CommonRepository) : BaseViewModel() {

    /**
     * Zero-based page sent to the API; reload sets it to 0 and each loadMoreService adds one
     * before fetching.
     */
    var currentPage: Int = 0
    private var pin: String? = null
    private val _updateData = MutableLiveData<String>()
    val updateData: LiveData<String>
        get() = _updateData

    private var categoryCode: String? = ""
    var sort: String = "3"
    var searchKey: String? = ""

    //รายการ
    val services = ArrayList<ServiceLocation>()


    fun init(key: String) {
        // Two fixed keys set filters of their own and clear the category code: the first sets sort
        // to "1", the second sets pin to "1". Any other key becomes the category code, leaving
        // sort and pin as they are.
        when (key) {
            "\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14" -> {
                sort = "1"
                categoryCode = null
            }
            "\u0e41\u0e19\u0e30\u0e19\u0e33" -> {
                pin = "1"
                categoryCode = null
            }
            else -> {
                categoryCode = key
            }
        }
    }

    fun reload() {
        currentPage = 0
        // Clearing here is what makes the next successful result come out as "init".
        services.clear()
        loadService()
    }

    fun loadMoreService() {
        currentPage++
        loadService()
    }

    private fun loadService() {
        _loading.value = true
        disposeBag.add(
                api.getService(commonRepository.getToken(), searchKey, sort, 1, pin, categoryCode,
                        currentPage, 20)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            if (response.code == "OK") {
                                _loading.value = false
                                // "none" is sent only when both counts are 0, and the list is left
                                // untouched.
                                if (response.data?.totalElements == 0 && response.data?.numberOfElements == 0) {
                                    _updateData.value = "none"
                                } else {
                                    // The list's size before appending picks the signal: after
                                    // reload it is empty, giving "init", and later pages give
                                    // "update", even when a page adds nothing.
                                    if (services.size == 0) {
                                        services.addAll(response.data!!.content!!)
                                        _updateData.value = "init"
                                    } else {
                                        services.addAll(response.data!!.content!!)
                                        _updateData.value = "update"
                                    }
                                }
                            } else {
                                // A reply whose code is not "OK" is reported through onApiError
                                // with R.string.msg_calling_api_fail, while stream errors go to
                                // handleGeneralApiError.
                                onApiError(R.string.msg_calling_api_fail)
                            }
                        }, {
                            handleGeneralApiError(it)
                        }))
    }
}
