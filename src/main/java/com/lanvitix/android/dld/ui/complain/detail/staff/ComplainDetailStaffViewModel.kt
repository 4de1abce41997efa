/*
 * Backs a staff screen for one complaint: it loads the complaint by id, sends a status change with
 * an optional set of images, plays an audio attachment with a running "mm:ss" display, and keeps
 * the list of picked image slots. init must store the id before loadComplainById or
 * adminManageStatusComplain run, and the caller sets statusCode and isNotiCheck before submitting.
 * For audio, playingAudio starts both the player and the timer. pauseAudio saves the player
 * position and the elapsed count, and resumeAudio restores them. stopAudio and playback completion
 * release the player and reset the display. Results reach the screen only through the LiveData
 * fields.
 */
package com.lanvitix.android.dld.ui.complain.detail.staff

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

import okhttp3.MultipartBody

class ComplainDetailStaffViewModel(
    private val api: Api,
    private val commonRepository: CommonRepository
) : BaseViewModel() {

    /**
     * Sent as the notification flag on every status update, with or without images.
     */
    var isNotiCheck = false

    private var player: MediaPlayer? = null
    private var timer: RxCountDownTimer? = null
    /**
     * Raised by one on each timer tick and read as milliseconds when formatted; clearTimer sets it
     * back to zero.
     */
    private var cntMilSecond: Long = 0
    private var lastPauseSecond: Long = 0
    /**
     * The player position in milliseconds saved by pauseAudio; it is nullable because it is read
     * through the nullable player, and stop or completion reset it to 0.
     */
    private var lengthPause: Int? = 0

    private val _complains = MutableLiveData<Complain>()
    val complains: LiveData<Complain> get() = _complains

    private val _countTimer = MutableLiveData<String>()
    val countTimer: LiveData<String> get() = _countTimer

    private val _onPlayingAudioComplete = MutableLiveData<Boolean>()
    val onPlayingAudioComplete: LiveData<Boolean> get() = _onPlayingAudioComplete

    private val _onComplainSuccess = MutableLiveData<Complain>()
    val onComplainSuccess: LiveData<Complain> get() = _onComplainSuccess

    private val _onSetValueImage = MutableLiveData<String>()
    val onSetValueImage: LiveData<String> get() = _onSetValueImage

    /**
     * Both are sent to the api; init sets id, and statusCode must be set before
     * adminManageStatusComplain.
     */
    var statusCode: String = ""
    var id: String = ""

    /**
     * imageArrayList mixes real paths with "empty" placeholder slots, while imageParts holds only
     * the upload parts, and onDeleteImage removes from both at the same index.
     */
    var imageArrayList = ArrayList<String>()
    var imageParts = ArrayList<MultipartBody.Part>()


    fun init(id: String) {
        this.id = id

    }

    fun loadComplainById() {
        _loading.value = true
        disposeBag.add(
            api.getInboxComplainById(
                commonRepository.getToken(),
                id
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (it.code == "OK") {
                            _loading.value = false
                            // Null data, a null content list or an empty one shows nothing.
                            if (!it.data?.content.isNullOrEmpty()) {
                                // Only the first complaint of the returned content list is
                                // published.
                                _complains.value = it.data!!.content!![0]
                            }
                        } else {
                            onApiError(R.string.error_server)
                        }
                    },
                    {
                        handleGeneralApiError(it)
                    }
                )
        )
    }

    fun adminManageStatusComplain(remark: String) {
        _loading.value = true
        // With no image parts the no-part endpoint is called; otherwise the same fields go out
        // together with the parts.
        var single = if (imageParts.size == 0) {
            api.adminManageStatusComplainNoPart(
                commonRepository.getToken(),
                id,
                statusCode,
                remark,
                isNotiCheck
            )
        } else {
            api.adminManageStatusComplain(
                commonRepository.getToken(),
                id,
                statusCode,
                remark,
                isNotiCheck,
                imageParts
            )
        }
        disposeBag.add(
            single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        _loading.value = false
                        // Success is published only when the code is "OK" and data is non-null;
                        // both other outcomes report error_server.
                        if (it.code == "OK") {
                            if (it.data != null) {
                                _onComplainSuccess.value = it.data!!
                            } else {
                                onApiError(R.string.error_server)
                            }
                        } else {
                            onApiError(R.string.error_server)
                        }
                    },
                    {
                        handleGeneralApiError(it)
                    }
                )
        )
    }

    /**
     * The player is prepared synchronously from the path and started; the timer then restarts from
     * zero, so the display counts from "00:00" for each new playback.
     */
    fun playingAudio(audioPath: String) {
        val player = MediaPlayer()
        try {
            player.setDataSource(audioPath)
            player.prepare()
            player.start()
        } catch (e: IOException) {
            _alertMessage.value = "Resource:${R.string.error_server}"
        }
        // Completion resets the same state as stopAudio and also signals the screen through
        // onPlayingAudioComplete.
        player.setOnCompletionListener {
            _onPlayingAudioComplete.value = true
            this.player?.release()
            this.player = null
            lastPauseSecond = 0
            lengthPause = 0
            clearTimer()
            _countTimer.value = "00:00"
        }
        // Assigned even when prepare failed, so stopAudio and onCleared still release this
        // instance. A player kept from before (a rotation resets the screen's play state) is freed
        // first.
        this.player?.release()
        this.player = player
        _countTimer.value = "00:00"
        cntMilSecond = 0
        resumeTimer()
    }

    /**
     * Seeks to the saved position before starting, and copies the saved count back so the display
     * continues rather than restarting; after a stop both are 0, so playback and display begin
     * again from the start.
     */
    fun resumeAudio() {
        if (lengthPause != null) {
            player?.seekTo(lengthPause!!)
            player?.start()
        }
        cntMilSecond = lastPauseSecond
        resumeTimer()
    }

    fun pauseAudio() {
        // The position and the count must be captured before clearTimer, because clearTimer zeroes
        // cntMilSecond.
        player?.pause()
        lengthPause = player?.currentPosition
        lastPauseSecond = cntMilSecond
        clearTimer()
    }

    fun stopAudio() {
        player?.release()
        player = null
        lastPauseSecond = 0
        lengthPause = 0
        clearTimer()
        _countTimer.value = "00:00"
    }

    private fun resumeTimer() {
        // The old timer is cancelled first so two timers never increment the same counter; the
        // length passed is 3.3 × 60 × 1000 = 198000 milliseconds.
        timer?.cancel()
        timer = object : RxCountDownTimer(
            3.3.times(60).times(1000).toLong(),
            TimeUnit.MILLISECONDS
        ) {
            override fun onTick(millisUntilFinished: Long) {
                cntMilSecond += 1
                // For example, a count of 65000 gives 65 seconds, which formats as "01:05".
                cntMilSecond.div(1000).toInt().let {
                    _countTimer.value = String.format("%02d:%02d", it / 60, it % 60)
                }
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

    /**
     * Frees the player and stops the timer when the ViewModel is destroyed, covering playback that
     * is still running or paused.
     */
    override fun onCleared() {
        super.onCleared()
        player?.release()
        player = null
        timer?.cancel()
    }

    // pads the list with "empty" slots until it holds 3 or at least 5 entries
    fun autoFillImageListRow() {
        // For example, a size of 1 grows to 3 and a size of 4 grows to 5, while a size of 6 stays
        // unchanged.
        if (imageArrayList.size == 3 || imageArrayList.size >= 5) {
            return
        } else {
            imageArrayList.add("empty")
            autoFillImageListRow()
        }

    }

    /**
     * The first "empty" slot is reused before anything is appended: [a, empty, empty] plus b gives
     * [a, b, empty], and [a, b, c] plus d gives [a, b, c, d], which padding turns into [a, b, c,
     * d, empty].
     */
    fun addReplaceImageList(input: String) {
        var isAdd = false
        for (i in imageArrayList.indices) {
            if (imageArrayList[i] == "empty") {
                imageArrayList[i] = input
                isAdd = true
                break
            }
        }
        if (!isAdd) {
            imageArrayList.add(input)
        }
        autoFillImageListRow()
    }

    /**
     * Returns true when every entry is "empty", and also when the list is empty.
     */
    fun isNoImage(): Boolean {
        var result = true
        for (i in imageArrayList.indices) {
            if (imageArrayList[i] != "empty") {
                result = false
            }
        }
        return result
    }

    /**
     * Counts the real images and returns how many more may be picked, with a floor of 0: [a, b,
     * empty] gives 2 images and returns 3.
     */
    fun countPickLimit(): Int {
        var count = 0
        for (i in imageArrayList.indices) {
            if (imageArrayList[i] == "empty") {
                count += 1
            }
        }
        val imageCount = imageArrayList.size.minus(count)
        if (imageCount <= 5) {
            return 5.minus(imageCount)
        } else {
            return 0
        }
    }

    /**
     * The same index is removed from both lists, then the slot list is padded again.
     */
    fun onDeleteImage(position: Int, path: String) {
        imageParts.removeAt(position)
        imageArrayList.removeAt(position)
        autoFillImageListRow()
    }

}
