/*
 * Loads a paged list of events for one category and collects them in `event`, telling the view
 * what changed through updateData. init turns the tab's key into filter fields (categoryCode,
 * sort, pin) before any load. reload resets paging and clears the list, loadMoreEvent moves to the
 * next page, and both then call loadEvent. loadEvent fetches 20 items per page on an IO thread and
 * appends them on the main thread.
 */
package com.lanvitix.android.dld.ui.content.event.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.content.Event
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EventListViewModel(
    private val api: Api,
    private val commonRepository: CommonRepository
) : BaseViewModel() {

    /**
     * Zero-based page index sent to the API; reload sets it back to 0 and loadMoreEvent increments
     * it before each fetch.
     */
    var currentPage = 0

    private var pin: String? = null
    private val _updateData = MutableLiveData<String>()
    val updateData: LiveData<String> get() = _updateData

    private var categoryCode: String? = ""
    var sort: String = "3"
    var searchKey: String? = ""

    val event = arrayListOf<Event>()

    /**
     * key is checked against two fixed escaped strings: the first clears the category filter and
     * sets sort to "3", the second sets pin to "1" and clears the category, and any other value is
     * used as categoryCode.
     */
    fun init(key:String){
        if(key == "\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14"){
            sort = "3"
            categoryCode = null
        }else if(key == "\u0e41\u0e19\u0e30\u0e19\u0e33"){
            // pin is set here and passed to getEvent in loadEvent.
            pin = "1"
            categoryCode = null
        }else
            categoryCode = key
    }

    fun reload() {
        currentPage = 0
        event.clear()
        loadEvent()
    }

    fun loadMoreEvent() {
        currentPage += 1
        loadEvent()
    }

    private fun loadEvent() {
        _loading.value = true
        disposeBag.add(
            api.getEvent(commonRepository.getToken(), searchKey, sort, 1,
                categoryCode, currentPage, 20, pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        _loading.value = false
                        // "none" is sent only when both the total and the page count are 0, so the
                        // view can show an empty state instead of a list.
                        if(it.data?.totalElements == 0 && it.data?.numberOfElements == 0)
                            _updateData.value = "none"
                        else {
                            // The list is empty only before any batch has been added since the
                            // last reload, so the first non-empty page gives "init" and later
                            // pages give "update".
                            if (event.size == 0) {
                                event.addAll(it.data!!.content!!)
                                _updateData.value = "init"
                            } else {
                                event.addAll(it.data!!.content!!)
                                _updateData.value = "update"
                            }
                        }
                    } else {
                        // The "Resource:" prefix plus a string resource id is the format the
                        // fragment's alert observer turns back into a localized message.
                        onApiError("Resource:${R.string.error_general_details}")
                    }
                }, {
                    handleGeneralApiError(it)
                })
        )
    }

}
