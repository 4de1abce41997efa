/*
 * Fetches one event through Api, passing the token from CommonRepository, and exposes the result
 * as LiveData for EventDetailActivity. The request runs on the io scheduler and its result is
 * handled on the main thread. The subscription goes into disposeBag, which BaseContentViewModel
 * provides, and the base class is created with the content type "event".
 */
package com.lanvitix.android.dld.ui.content.event.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.data.model.content.Event
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.content.BaseContentViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EventDetailViewModel(private val api: Api,
                             private val commonRepository: CommonRepository,
                             appUtil: AppUtil)
    : BaseContentViewModel(api, commonRepository, appUtil,"event") {
    private val _event = MutableLiveData<Event>()
    val event: LiveData<Event> get() = _event

    /**
     * An "OK" response clears loading and publishes the first item of the content list. An empty
     * list leaves event unchanged. Other codes report msg_calling_api_fail, and stream errors go
     * to handleGeneralApiError.
     */
    fun loadEventById(id:String?){
        disposeBag.add(
                api.getEventById(commonRepository.getToken(),id,2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (it.code == "OK") {
                                _loading.value = false

                                if (it.data?.content!=null && it.data?.content!!.isEmpty()){
                                }else{
                                    _event.value = it.data!!.content!![0]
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
