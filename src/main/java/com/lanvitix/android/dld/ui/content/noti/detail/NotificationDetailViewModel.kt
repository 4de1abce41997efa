/*
 * Fetches one notification for the detail screen on an IO thread and publishes the first returned
 * item through LiveData on the main thread. A non-OK response becomes a "Resource:" alert that the
 * activity maps back to a string resource, and request errors go to the base class handler.
 */
package com.lanvitix.android.dld.ui.content.noti.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.data.model.content.Notification
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.content.BaseContentViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NotificationDetailViewModel(private val api: Api, private val commonRepository: CommonRepository, appUtil: AppUtil): BaseContentViewModel(api, commonRepository, appUtil, "notifications"){

    private val _notification = MutableLiveData<Notification>()

    val notification: LiveData<Notification> = _notification


    fun loadNotificationById(id: String) {
        disposeBag.add(
            api.getNotificationsById(commonRepository.token,id, 2)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if(response.code=="OK") {
                    _loading.value = false
                    // Only the first item of the content list is used. An empty or null list
                    // leaves the previous value unchanged.
                    if(response.data?.content?.isEmpty() == false)  _notification.value = response.data!!.content!![0]
                }else{
                    onApiError("Resource:"+R.string.invalidate_exception_app_sys)
                }
            }, { error ->
                handleGeneralApiError(error)
            }))
    }
}
