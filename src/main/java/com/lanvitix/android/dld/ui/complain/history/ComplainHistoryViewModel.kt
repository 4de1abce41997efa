/*
 * Backs a complaint history screen: it pages through the user's complaints, cancels a complaint,
 * and fetches and submits ratings for complaints not yet rated. Each request sends the token from
 * CommonRepository, runs on the IO scheduler, delivers on the main thread and is held in
 * disposeBag from BaseViewModel. Results reach the UI through LiveData, while complains,
 * unratedComplains and rating are public mutable fields shared with the caller. Paging keeps
 * currentPage in step with complains: reload starts again from page zero, and loadMoreComplain
 * asks for the next page.
 */
package com.lanvitix.android.dld.ui.complain.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.Complain
import com.lanvitix.android.dld.data.model.ProfileH
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ComplainHistoryViewModel(
    private val api: Api,
    private val commonRepository: CommonRepository
) : BaseViewModel() {

    private val _profile = MutableLiveData<ProfileH.Profile?>()
    val profile: LiveData<ProfileH.Profile?> = _profile

    private val _updateData = MutableLiveData<String?>()
    val updateData: LiveData<String?> = _updateData

    private val _deleteComplain = MutableLiveData<Boolean?>()
    val deleteComplain: LiveData<Boolean?> = _deleteComplain

    private val _showPopupRating = MutableLiveData<ArrayList<Complain>>()
    val showPopupRating: LiveData<ArrayList<Complain>> = _showPopupRating

    private val _ratingSuccess = MutableLiveData<Complain>()
    val ratingSuccess: LiveData<Complain> = _ratingSuccess

    /**
     * Page index sent to getHistoryComplain with a page size of 20; reload resets it to 0.
     */
    var currentPage: Int = 0

    val complains = arrayListOf<Complain>()
    val unratedComplains = arrayListOf<Complain>()
    /**
     * Sent as the score by addComplainRate, so the caller sets it before that call.
     */
    var rating = ""

    fun getProfile() {
        _profile.value = commonRepository.getUserProfile()
    }

    /**
     * Clearing the list first makes the next successful response post "init" rather than "update".
     */
    fun reload() {
        currentPage = 0
        this.complains.clear()

        loadComplain()
    }

    fun loadMoreComplain() {
        // The page index is advanced before the request; a failed load steps it back, so the next
        // call asks for the same page again.
        currentPage++
        loadComplain()
    }

    /**
     * Posts "none" when the server reports no complaints at all, "init" when complains was empty
     * before appending, and "update" otherwise; e.g. after reload, page 0 with 20 items leaves 20
     * in complains and posts "init", and page 1 with 20 more makes 40 and posts "update".
     */
    private fun loadComplain() {
        _loading.value = true
        disposeBag.add(
            api.getHistoryComplain(commonRepository.getToken(), currentPage, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        _loading.value = false

                        // Both counts must be zero, so an empty later page with a non-zero total
                        // falls through to the append branch.
                        if (it.data?.totalElements == 0 && it.data?.numberOfElements == 0) {
                            _updateData.value = "none"

                        } else {
                            // ada data
                            if (this.complains.size == 0) {
                                this.complains.addAll(it.data!!.content!!)
                                _updateData.value = "init"

                            } else {
                                this.complains.addAll(it.data!!.content!!)
                                _updateData.value = "update"
                            }
                        }

                    } else {
                        // api error
                        if (currentPage > 0) currentPage--
                        onApiError(R.string.not_okay)
                    }
                }, {
                    // Network or parsing failures step the page back the same way, and the guard
                    // keeps the index from going below zero.
                    if (currentPage > 0) currentPage--
                    handleGeneralApiError(it)
                })
        )
    }

    /**
     * Observers get true only on an OK response; both failure paths post false after the error has
     * been reported.
     */
    fun deleteComplain(id: String, remark: String) {
        _loading.value = true
        disposeBag.add(
            api.cancelComplain(commonRepository.getToken(), id, remark)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        _loading.value = false
                        _deleteComplain.value = true

                    } else {
                        // api error
                        onApiError(R.string.not_okay)
                        _deleteComplain.value = false
                    }
                }, {
                    handleGeneralApiError(it)
                    _deleteComplain.value = false
                })
        )
    }

    /**
     * Looks up complaints still waiting for a rating so the screen can prompt for them.
     */
    fun checkComplainRate() {
        _loading.value = true
        disposeBag.add(
            api.checkComplainRate(commonRepository.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        _loading.value = false
                        // Only a non-empty list replaces unratedComplains and is posted, so a null
                        // or empty list leaves the previous list and shows no popup.
                        if (it.data != null && it.data!!.size != 0) {
                            unratedComplains.clear()
                            unratedComplains.addAll(it.data!!)
                            _showPopupRating.value = it.data

                        }

                    } else {
                        _loading.value = false
                    }
                    // we use silent return. error is not a thing here.
                }, {
                    handleGeneralApiError(it)
                })
        )
    }

    /**
     * On OK, the Complain returned by the server is posted to ratingSuccess; other codes and
     * failures only report an error.
     */
    fun addComplainRate(id: String, comment: String?) {
        _loading.value = true
        disposeBag.add(
            api.addComplainRate(commonRepository.getToken(), id, rating, comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        _loading.value = false
                        _ratingSuccess.value = it.data

                    } else {
                        // api error
                        onApiError(R.string.not_okay)
                    }
                }, {
                    handleGeneralApiError(it)
                })
        )
    }

}
