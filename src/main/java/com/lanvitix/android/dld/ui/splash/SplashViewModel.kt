/*
 * Emits a single true on loadingFinish about two seconds after startSplashScreen is called, and
 * SplashActivity treats that as the end of the splash delay.
 */
package com.lanvitix.android.dld.ui.splash

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.ui.BaseViewModel

class SplashViewModel(private val api: Api) : BaseViewModel() {

    private val _loadingFinish = MutableLiveData<Boolean>()
    val loadingFinish: LiveData<Boolean> = _loadingFinish

    private val _isPopup = MutableLiveData<Boolean>()

    fun startSplashScreen() {
        startHolderSplashScreen()
    }

    private fun startHolderSplashScreen() {
        // Handler() binds to the calling thread's Looper, so startSplashScreen must be called from
        // the main thread for loadingFinish.value to be set there.
        val handler = Handler()

        val runnable = object : Runnable {
            override fun run() {
                _loadingFinish.value = true
                handler.removeCallbacks(this)
            }
        }
        val splashDuration: Long = 2000
        handler.postDelayed(runnable, splashDuration)

    }
}
