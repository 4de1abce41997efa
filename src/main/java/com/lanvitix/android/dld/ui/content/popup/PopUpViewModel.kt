/*
 * Loads popup content from the Api with the stored token and publishes it through popupContent for
 * the activity to observe. The request runs on the io scheduler and its result is handled on the
 * main thread, so LiveData values are set there. The subscription goes into disposeBag from
 * BaseViewModel. A non-OK reply code goes to onApiError, and a failed request to
 * handleGeneralApiError.
 */
package com.lanvitix.android.dld.ui.content.popup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.content.PopUp
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class PopUpViewModel(private val api: Api, val commonRepository: CommonRepository): BaseViewModel() {

    /**
     * Only this class writes the list; the activity observes it through the read-only
     * popupContent.
     */
    private val _popupContent = MutableLiveData<ArrayList<PopUp>>()
    val popupContent: LiveData<ArrayList<PopUp>> = _popupContent

    fun getPopup(){
        disposeBag.add(
            api.getPopUp(commonRepository.getToken(),null,null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {
                    // Compares the reply's code string exactly; any other value, null included,
                    // counts as a failure.
                    if (it.code == "OK"){
                        // A missing or empty list leaves both loading and content unchanged, so the
                        // observer is not called.
                        if (it.data != null && it.data.size != 0){
                            _loading.value = false
                            _popupContent.value = it.data
                        }
                    } else {
                        // Reports the generic call-failure message resource through the base
                        // class.
                        onApiError(R.string.msg_calling_api_fail)
                    }
                }, {
                    // Receives the throwable from the request stream, such as a network or parsing
                    // error.
                    handleGeneralApiError(it)
                })
        )
    }
}
