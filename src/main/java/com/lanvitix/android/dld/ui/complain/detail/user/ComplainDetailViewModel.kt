/*
 * Loads one complaint by id for a detail screen and plays its audio track with a running mm:ss
 * counter. Screen state is exposed as LiveData: the complaint, the counter text and a completion
 * flag. The audio calls share one MediaPlayer and one tick counter. pauseAudio stores the playback
 * position and the count so resumeAudio can continue from both, while stopAudio, the completion
 * listener and onCleared free the player and reset the count. playingAudio must run first, since
 * pause and resume leave playback untouched when there is no player.
 */
package com.lanvitix.android.dld.ui.complain.detail.user

import android.media.MediaPlayer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.widget.RxCountDownTimer
import com.lanvitix.android.dld.data.model.Complain
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.concurrent.TimeUnit

class ComplainDetailViewModel(
    private val api: Api,
    private val commonRepository: CommonRepository
) : BaseViewModel() {
    private val _complains = MutableLiveData<Complain>()
    val complains: LiveData<Complain>
        get() = _complains

    private val _countTimer = MutableLiveData<String>()
    val countTimer: LiveData<String>
        get() = _countTimer

    private val _onPlayingAudioComplete = MutableLiveData<Boolean>()
    val onPlayingAudioComplete: LiveData<Boolean>
        get() = _onPlayingAudioComplete

    private var timer: RxCountDownTimer? = null
    private var cntMilSecond: Long = 0
    private var lastPauseSecond: Long = 0
    private var player: MediaPlayer? = null
    /**
     * Player position in milliseconds saved at pause; it becomes null if pauseAudio runs with no
     * player, and then resumeAudio skips the seek.
     */
    private var lengthPause: Int? = 0

    fun loadComplainById(id: String) {
        _loading.value = true
        disposeBag.add(
            api.getHistoryComplainById(commonRepository.token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only an OK code counts as success, and the first content item is taken as
                    // the complaint; an OK reply with missing or empty content leaves the
                    // complaint unchanged.
                    if (it.code == "OK") {
                        _loading.value = false
                        val data = it.data?.content
                        if (!data.isNullOrEmpty()) {
                            _complains.value = data[0]
                        }
                    } else {
                        onApiError(R.string.msg_calling_api_fail)
                    }
                }, {
                    handleGeneralApiError(it)
                })
        )
    }

    fun playingAudio(audioPath: String) {
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(audioPath)
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (ex: IOException) {
            _alertMessage.value = "Resource:${R.string.msg_calling_api_fail}"
            // A track that cannot be read is freed at once and starts no timer.
            mediaPlayer.release()
            return
        }
        // Completion raises the flag and resets the same state that stopAudio does.
        mediaPlayer.setOnCompletionListener {
            _onPlayingAudioComplete.value = true
            this.player?.release()
            this.player = null
            lastPauseSecond = 0
            lengthPause = 0
            clearTimer()
            _countTimer.value = "00:00"
        }
        // A player kept from before (a rotation resets the screen's play state) is freed first.
        this.player?.release()
        this.player = mediaPlayer
        _countTimer.value = "00:00"
        cntMilSecond = 0
        resumeTimer()
    }

    fun resumeAudio() {
        lengthPause?.let {
            player?.seekTo(it)
            player?.start()
        }
        // Restoring the saved count makes the shown time continue from the pause point instead of
        // from 00:00.
        cntMilSecond = lastPauseSecond
        resumeTimer()
    }

    fun pauseAudio() {
        player?.pause()
        lengthPause = player?.currentPosition
        // This must be saved before clearTimer runs, because clearTimer sets the counter to zero.
        lastPauseSecond = cntMilSecond
        clearTimer()
    }

    fun stopAudio() {
        this.player?.release()
        this.player = null
        lastPauseSecond = 0
        lengthPause = 0
        clearTimer()
        _countTimer.value = "00:00"
    }

    private fun resumeTimer() {
        // Cancelling the previous timer first keeps only one timer adding ticks to the counter.
        timer?.cancel()
        timer = object : RxCountDownTimer(198000, TimeUnit.MILLISECONDS) {
            override fun onTick(tickValue: Long) {
                cntMilSecond++
                // Shown as mm:ss
                val seconds = (cntMilSecond / 1000).toInt()
                val minutes = seconds.div(60)
                val remainingSeconds = seconds.rem(60)
                _countTimer.value  = String.format("%02d:%02d", minutes, remainingSeconds)
            }

            override fun onFinish() {
            }
        }
        timer?.start()
    }

    private fun clearTimer() {
        timer?.cancel()
        cntMilSecond = 0
    }

    override fun onCleared() {
        super.onCleared()
        // Frees the player and stops the timer when the ViewModel is discarded, so neither one
        // outlives the screen.
        player?.release()
        player = null
        timer?.cancel()
    }
}
