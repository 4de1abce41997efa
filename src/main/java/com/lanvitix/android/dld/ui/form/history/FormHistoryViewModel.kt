/*
 * Loads survey history from the API one page at a time, appending each page to formHistories and
 * telling the screen through updateData whether to build the list, refresh it or show the empty
 * state. reload resets the page and the list before fetching, while loadMore advances the page
 * first. Requests run on the io scheduler and results are handled on the main thread, and each
 * subscription goes into disposeBag so that reload can cancel it.
 */
package com.lanvitix.android.dld.ui.form.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.FormHistory
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FormHistoryViewModel(private val api: Api, val commonRepository: CommonRepository) :
    BaseViewModel() {

    private val _formHistory = MutableLiveData<ArrayList<FormHistory>>()
    val formHistory:LiveData<ArrayList<FormHistory>> = _formHistory

    private val _updateData = MutableLiveData<String>()
    val updateData:LiveData<String> = _updateData

    /**
     * The adapter holds this same instance, so it is only cleared and appended to, never replaced.
     */
    var formHistories = ArrayList<FormHistory>()

    var currentPage = 0

    fun getSurveyHistory(keyword:String) {
        _loading.value = true
        disposeBag.add(
            api.getSurveyHistory(
                commonRepository.getToken(),
                null,
                null,
                null,
                null,
                null,
                null,
                keyword,
                currentPage,
                null,
                2,
                3,
                25
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        // Both counts must be zero for the empty state; a later page that comes
                        // back empty with a nonzero total still reports "update".
                        if (it.data?.totalElements == 0 && it.data?.numberOfElements == 0) {
                            _updateData.value = "none"
                            _loading.value = false
                        } else {
                            // An empty list means this is the first page since reload, so the
                            // screen must build a new adapter; otherwise rows go behind the ones
                            // already shown.
                            if (formHistories.size == 0) {
                                formHistories.addAll(it.data!!.content!!)
                                _updateData.value = "init"
                                _loading.value = false
                            } else {
                                formHistories.addAll(it.data!!.content!!)
                                _updateData.value = "update"
                                _loading.value = false
                            }
                        }
                    } else {
                        // Stepping back keeps currentPage on the last page that loaded, so the
                        // next scroll asks for the failed page again.
                        if (currentPage > 0) currentPage--
                        onApiError(R.string.msg_calling_api_fail)
                    }
                }, {
                    if (currentPage > 0) currentPage--
                    handleGeneralApiError(it)
                })
        )
    }

    fun reload(keyword: String) {
        // A page still on its way belongs to the old search and is dropped.
        disposeBag.clear()
        currentPage = 0
        formHistories.clear()
        getSurveyHistory(keyword)
    }

    fun loadMore(keyword: String) {
        // Pages are zero-based: reload requests page 0 and each loadMore asks for the next one;
        // a page that fails is given back, so the next loadMore asks for it again.
        currentPage++
        getSurveyHistory(keyword)
    }
}
