/*
 * Holds the loading flag and alert message that screens observe, plus a disposable bag that is
 * cleared with the ViewModel. handleGeneralApiError reads an HTTP error body as JSON and routes
 * the result through onApiError, which posts the message and stops loading.
 */
package com.lanvitix.android.dld.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lanvitix.android.dld.R

import io.reactivex.disposables.CompositeDisposable

import org.json.JSONObject

import retrofit2.HttpException

abstract class BaseViewModel : ViewModel() {

    protected val _loading = MutableLiveData<Boolean>()
    protected val _alertMessage = MutableLiveData<String>()

    val loading: LiveData<Boolean> = _loading
    val alertMessage: LiveData<String> = _alertMessage

    protected val disposeBag = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        // Disposing releases every subscription added to the bag once the ViewModel is cleared.
        if (!disposeBag.isDisposed) {
            disposeBag.dispose()
        }
    }

    fun onApiError(message: String?) {
        // These writes use setValue, so callers must be on the main thread.
        _alertMessage.value = message
        _loading.value = false
    }

    fun onApiError(messageId: Int) {
        // Sends a string of the form Resource followed by a colon and the id, for example
        // Resource:42, not the resolved resource text.
        onApiError("Resource:$messageId")
    }

    fun handleGeneralApiError(error: Throwable) {
        try {

            if (error is HttpException) {
                val responseBody = error.response()?.errorBody()
                val result = responseBody?.string()
                // Any failure while parsing, such as a body that is not JSON, drops to the catch
                // block and produces the generic message.
                val errorMessage = JSONObject(result)
                // Messages prefixed with "ONSTO" mark a missing or expired user session
                if (errorMessage.has("code") && errorMessage.get("code") == "no_user_found")  {
                    onApiError("ONSTO"+errorMessage.get("message"))
                }
                else  if (errorMessage.has("message") && errorMessage.get("message") == "ไม่พบผู้ใช้งานนี้") {
                    onApiError("ONSTO"+errorMessage.get("message"))
                }
                else  if (errorMessage.has("message") && errorMessage.get("message") == "หมดอายุการใช้งาน") {
                    onApiError("ONSTO"+errorMessage.get("message"))
                }
                else if (errorMessage.has("message") && errorMessage.get("message").toString().length > 0) {
                    onApiError(errorMessage.get("message").toString())
                } else {
                    onApiError(R.string.incomplete_form.getString())
                }
            } else {
                onApiError(R.string.incomplete_form.getString())
            }

        } catch (e: Exception) {
            onApiError(R.string.incomplete_form.getString())
        }


    }


}
