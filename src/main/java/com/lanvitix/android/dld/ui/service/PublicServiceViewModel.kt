/*
 * Fetches public service web links page by page through Api.getWebLink, using the repository
 * token, and appends them to webLinkContents. Outcomes are reported through updateData as "init"
 * for the first page with data, "update" for later pages and "none" when the server reports no
 * elements. reload resets the counter and the list, and loadMore advances the counter; both then
 * call getWebLink. The request runs on the io scheduler and the result is delivered on the main
 * thread, so LiveData values are set directly.
 */
package com.lanvitix.android.dld.ui.service

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.PublicService
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PublicServiceViewModel(
        private val api: Api,
        val commonRepository: CommonRepository
) : BaseViewModel() {

    private val _updateData = MutableLiveData<String>()

    val updateData: LiveData<String>
        get() = _updateData

    /**
     * Index of the page currently requested, starting at 0; it is sent with each getWebLink call.
     */
    var currentPage = 0
    /**
     * The activity and adapter hold this same instance, so appending here and signalling "update"
     * is enough for the list to show new rows.
     */
    var webLinkContents: ArrayList<PublicService> = ArrayList()

    fun getWebLink() {

        _loading.value = true

        disposeBag.add(api.getWebLink(commonRepository.token, null, "1", 1, null, currentPage, 25)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ body ->

                    if (body.code == "OK") {
                        _loading.value = false
                        // The result counts as empty only when totalElements and numberOfElements
                        // are both 0; any other counts append the page's content.
                        if (!(body.data?.totalElements == 0 && body.data?.numberOfElements == 0)) { // has data only
                            // reload clears the list first, so a fresh load always reports "init"
                            // and later pages report "update".
                            if (webLinkContents.size == 0) { // first page
                                webLinkContents.addAll(body.data!!.content!!)
                                _updateData.value = "init"
                            } else {
                                webLinkContents.addAll(body.data!!.content!!)
                                _updateData.value = "update"
                            }
                        } else {
                            _updateData.value = "none"
                        }
                    } else {
                        // Stepping back lets the next loadMore retry the same page: for example, a
                        // failure at page 2 sets currentPage to 1, and the next loadMore requests
                        // page 2 again. The guard keeps it from going below 0.
                        if (currentPage > 0) currentPage--
                        onApiError(R.string.msg_calling_api_fail)
                    }

                }, { error ->
                    if (currentPage > 0) currentPage--
                    handleGeneralApiError(error)
                }))
    }

    /**
     * The list is cleared before the request so the size check in getWebLink treats the response
     * as a first page.
     */
    fun reload() {
        currentPage = 0
        webLinkContents.clear()
        getWebLink()
    }

    fun loadMore() {
        // The counter is incremented before the request, so currentPage names the page being
        // fetched, and stepped back if it fails. The activity compares against it to avoid asking
        // for the same page twice.
        currentPage++
        getWebLink()
    }
}
