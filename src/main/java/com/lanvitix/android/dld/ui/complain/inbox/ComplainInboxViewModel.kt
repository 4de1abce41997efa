/*
 * Fetches the staff complaint inbox in pages of ten using the screen's filter fields and the
 * repository token, and gathers results in complains. Work runs on the io scheduler, results
 * arrive on the main thread, and each subscription goes into disposeBag. updateData reports "none"
 * for an empty result, "init" when the first page fills an empty list and "update" after an append
 * or replacement, while totalResult carries the server total as text.
 */
package com.lanvitix.android.dld.ui.complain.inbox

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.Complain
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ComplainInboxViewModel constructor(
    private val api: Api,
    private val commonRepository: CommonRepository
) : BaseViewModel() {

    private val _updateData = MutableLiveData<String>()
    val updateData: LiveData<String> get() = _updateData

    private val _totalResult = MutableLiveData<String>()
    val totalResult: LiveData<String> get() = _totalResult

    /**
     * Filters are sent unchanged; only sortDate is parsed, so an empty or non-numeric value goes
     * as null.
     */
    var titleCode: String? = ""
    var statusCode: String? = ""
    var sortDate: String? = ""
    var startDate: String? = ""
    var endDate: String? = ""
    var sort: String = "3"
    var searchKey: String? = ""
    var complains = ArrayList<Complain>()
    var currentPage: Int = 0

    fun reload() {
        currentPage = 0
        complains.clear()
        loadInboxComplain()
    }

    fun loadMoreInboxComplain() {
        // The page is advanced before the request, so the first load-more asks for page 1; a
        // failed load steps it back.
        currentPage++
        loadInboxComplain()
    }

    private fun loadInboxComplain() {
        // Set back to false here only when the code is "OK".
        _loading.value = true
        disposeBag.add(
            api.getInboxComplain(
                commonRepository.token,
                titleCode,
                statusCode,
                startDate,
                endDate,
                sortDate?.toIntOrNull(),
                searchKey,
                sort,
                currentPage,
                10
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        _loading.value = false
                        if (it.data?.totalElements == 0 && it.data?.numberOfElements == 0) {
                            _totalResult.value = "0"
                            _updateData.value = "none"
                        } else {
                            _totalResult.value = it.data?.totalElements.toString()
                            // On an empty list the response list itself becomes complains, so
                            // observers must reread complains after "init".
                            if (complains.size == 0) {
                                complains = it.data?.content!!
                                _updateData.value = "init"
                            } else {
                                complains.addAll(it.data?.content!!)
                                _updateData.value = "update"
                            }
                        }
                    } else {
                        // Undoes the advance so the next load-more requests the same page again;
                        // page 0 stays 0.
                        if (currentPage > 0) currentPage--
                        onApiError(R.string.msg_calling_api_fail)
                    }
                }, { t ->
                    if (currentPage > 0) currentPage--
                    handleGeneralApiError(t)
                })
        )
    }

    fun findAndUpdateObject(complain: Complain) {
        // return@run stops at the match, e.g. a match at the second element leaves 1; with no
        // match position equals size and nothing changes.
        var position = 0
        run {
            complains.forEach {
                if (it.id == complain.id) {
                    return@run
                }
                position++
            }
        }
        if (position == complains.size) return
        complains[position] = complain
        _updateData.value = "update"
    }
}
