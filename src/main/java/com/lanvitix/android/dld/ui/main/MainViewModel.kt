/*
 * Holds the home screen's state as LiveData: banners, the index the banner pager should show, the
 * notification count, a popup flag and the stored profile. reload fetches banners and popup status
 * through the Api on an io thread and delivers the results on the main thread. A successful banner
 * load starts a Handler loop that sends the next index to moveBanner every 4000 ms. Each
 * subscription is added to disposeBag, and onCleared removes the loop's pending callback.
 */
package com.lanvitix.android.dld.ui.main

import android.os.Handler

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanvitix.android.dld.AppConstant
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.ProfileH
import com.lanvitix.android.dld.data.model.content.Banner
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.UUID

class MainViewModel (
    private val api: Api,
    val commonRepository: CommonRepository
): BaseViewModel() {

    private val _countNotifications = MutableLiveData<Int>()
    private val _banners = MutableLiveData<ArrayList<Banner>>()
    private val _moveBanner = MutableLiveData<Int>()
    private val _profile = MutableLiveData<ProfileH.Profile>()

    val countNotifications: LiveData<Int>
    get() = _countNotifications


    val banners: LiveData<ArrayList<Banner>>
    get() = _banners

    /**
     * Emits the page index the pager should scroll to; the banner loop in startLoopBanner is its
     * only writer.
     */
    val moveBanner: LiveData<Int> = _moveBanner

    val profile: LiveData<ProfileH.Profile> = _profile


    private var runnableBanner: Runnable? = null
    private var isHandlerBannerPost = false
    /**
     * Next index the loop will emit; it is reset to 0 each time startLoopBanner runs.
     */
    var positionBanner = 0

    private val _isPopup = MutableLiveData<Boolean>()
    val isPopup: LiveData<Boolean> = _isPopup

    /**
     * Replaced with a new Handler on every startLoopBanner call; onCleared removes callbacks from
     * whichever instance is current.
     */
    private var handlerBanner = Handler()

    private fun loadBanner(){

        // On the success path below, loading is set back to false before the banners are
        // published.
        _loading.value = true

        disposeBag.add(
            api.getBanner(commonRepository.getToken(), "1",1,null,0,10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ banner ->
                    if (banner.getCode() == "OK") {

                        // A non-empty content list publishes the banners and restarts the
                        // rotation; an empty list is reported as an API failure.
                        val isEmpty = banner.getData()?.getContent()?.size == 0

                        if (!isEmpty) {
                            _loading.value = false
                            _banners.value = banner.getData()!!.getContent()
                            // Restarted after each successful load so the rotation matches the new
                            // list and starts again at index 0.
                            startLoopBanner()
                        } else {
                            onApiError(R.string.msg_calling_api_fail)
                        }
                    } else {
                        onApiError(R.string.msg_calling_api_fail)
                    }


                }, {
                    handleGeneralApiError(it)
                })
        )
    }

    /**
     * Cancels any earlier runnable before creating a new one, so repeated reloads leave only one
     * loop posting to moveBanner.
     */
    private fun startLoopBanner() {

        // If the runnable reference exists, we flush..
        if (runnableBanner != null) handlerBanner.removeCallbacks(runnableBanner)

        // refresh handler and position
        handlerBanner = Handler()
        positionBanner = 0
        isHandlerBannerPost = false

        if (_banners.value != null){

            val bannerCount = _banners.value!!.size

            if (!isHandlerBannerPost && bannerCount > 0) {
                runnableBanner = object : Runnable {
                    override fun run() {
                        // Trace with 3 banners: it emits 0, 1 and 2 four seconds apart. On the
                        // next run positionBanner is 3, so it resets to 0, emits 0 and reposts at
                        // once. That run emits 0 again, schedules 4000 ms and moves on to 1.
                        if (positionBanner <= bannerCount - 1) {
                            _moveBanner.value = positionBanner
                            handlerBanner.postDelayed(this, 4000)
                            positionBanner++
                        } else if (positionBanner > bannerCount - 1) {
                            positionBanner = 0
                            _moveBanner.value = positionBanner
                            handlerBanner.postDelayed(this, 0)
                        }

                    }
                }

                // post runs the first step right away, so index 0 is emitted as soon as the loop
                // starts.
                handlerBanner.post(runnableBanner!!)
                isHandlerBannerPost = true
            }

        }


    }

    /**
     * Every outcome sets a value: a positive count is published, and a null or non-positive count,
     * a non-OK code or an error all give 0.
     */
    fun loadCountNotifications(){

        disposeBag.add(
            api.countNotification(commonRepository.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ noti ->

                    if (noti.getCode() == "OK"){

                        if ((noti?.getData() ?: 0) > 0){
                            _countNotifications.value = noti.getData()
                        } else {
                            _countNotifications.value = 0
                        }

                    } else {
                        _countNotifications.value = 0
                    }

                },{
                    _countNotifications.value = 0
                })
        )
    }
    fun updateDailyStatistic(){
        // "0" marks a device id that has not been assigned yet; a random UUID is created and saved
        // once, then reused on later calls.
        if (commonRepository.getDeviceId() == "0") {
            val uuid = UUID.randomUUID().toString()
            commonRepository.setDeviceId(uuid)
        }

        val deviceId = commonRepository.getDeviceId()

      // The result and any error are ignored; the call is only reported, and nothing in this
      // ViewModel changes.
      disposeBag.add(
          api.updateStatistic(commonRepository.getToken(),deviceId,AppConstant.OS_ANDROID)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe({

              },{

              })
      )

    }

    /**
     * Starts both requests without waiting for either one; each updates its own LiveData when it
     * returns.
     */
    fun reload() {
        loadBanner()
        // check whether there is any popup to show
        checkPopup()
    }

    override fun onCleared() {
        super.onCleared()

        // If the runnable reference exists, remove all callbacks before
        // the view model is disposed, e.g. when the app is closed..
        if (runnableBanner != null) handlerBanner.removeCallbacks(runnableBanner)
    }

    /**
     * Reads the profile already stored in commonRepository, with no network call.
     */
    fun getProfile(){

        val userProfile = commonRepository.getUserProfile()

        _profile.value = userProfile
    }

    fun checkPopup() {

        disposeBag.add(
            api.getPopUp(commonRepository.getToken(),null,null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ popUp ->
                    if (popUp.getCode() == "OK") {
                        // isPopup is only ever set to true here, and only when the popup list has
                        // at least one entry; an empty list leaves its previous value.
                        if (popUp.getData()?.size!! > 0){
                            _isPopup.value = true
                        }
                    } else {
                        onApiError(R.string.msg_calling_api_fail)
                    }


                }, {
                    handleGeneralApiError(it)
                })
        )
    }

}
