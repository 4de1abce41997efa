/*
 * Collects a complaint's details, location codes, images, a video and a recorded voice clip, then
 * sends them to the server through the injected Api. Category and address lists load in a chain:
 * loadProvince, then loadDistrict and loadSubDistrict, each reading the codes already stored in
 * addressProfile, so the caller must fill in those codes between calls. Image slots live in
 * imageArrayList, padded with "empty" markers, while the upload parts sit in imageParts,
 * requestBodyVideo and requestBodyAudio. addComplain picks a plain or a multipart endpoint
 * depending on whether any part exists. Recording and playback share one count-up timer that
 * writes "mm:ss" text to countTimer.
 */
package com.lanvitix.android.dld.ui.complain.add

import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.widget.RxCountDownTimer
import com.lanvitix.android.dld.data.model.AddressProfile
import com.lanvitix.android.dld.data.model.Category
import com.lanvitix.android.dld.data.model.District
import com.lanvitix.android.dld.data.model.Province
import com.lanvitix.android.dld.data.model.observer.AddVideo
import com.lanvitix.android.dld.data.model.observer.LoadingWithProgress
import com.lanvitix.android.dld.data.model.response.ResponseAddComplain
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Every load and submit call sets _loading to true first and clears it only on an "OK" response;
 * other outcomes go to onApiError or handleGeneralApiError from BaseViewModel.
 */
class AddComplainViewModel(
    private val api: Api,
    val commonRepository: CommonRepository,
    val appUtil: AppUtil
) : BaseViewModel() {

    private val _progressText: MutableLiveData<LoadingWithProgress> = MutableLiveData()
    val progressText: LiveData<LoadingWithProgress> = _progressText

    private val _onComplainSuccess: MutableLiveData<Boolean> = MutableLiveData()
    val onComplainSuccess: LiveData<Boolean> = _onComplainSuccess

    private val _onSetValueImage: MutableLiveData<String> = MutableLiveData()
    val onSetValueImage: LiveData<String> = _onSetValueImage

    private val _onSetValueVideo: MutableLiveData<AddVideo> = MutableLiveData()
    val onSetValueVideo: LiveData<AddVideo> = _onSetValueVideo

    private val _onPlayingAudioComplete: MutableLiveData<Boolean> = MutableLiveData()
    val onPlayingAudioComplete: LiveData<Boolean> = _onPlayingAudioComplete

    /**
     * Holds the province, district and sub-district codes sent by addComplain and read by
     * loadDistrict and loadSubDistrict.
     */
    var addressProfile: AddressProfile = AddressProfile()

    private val _categories: MutableLiveData<ArrayList<Category>> = MutableLiveData()
    val categories: LiveData<ArrayList<Category>> = _categories

    private val _provinces: MutableLiveData<ArrayList<Province>> = MutableLiveData()
    val provinces: LiveData<ArrayList<Province>> = _provinces

    private val _districts: MutableLiveData<ArrayList<District>> = MutableLiveData()
    val districts: LiveData<ArrayList<District>> = _districts

    private val _subDistricts: MutableLiveData<ArrayList<AddressProfile>> = MutableLiveData()
    val subDistricts: LiveData<ArrayList<AddressProfile>> = _subDistricts

    private val _countTimer: MutableLiveData<String> = MutableLiveData()
    val countTimer: LiveData<String> = _countTimer

    /**
     * Receives how many more images may be picked, from countPickLimit, with ten as the total.
     */
    private val _picLimit: MutableLiveData<Int> = MutableLiveData()
    val picLimit: LiveData<Int> = _picLimit

    var isPrivate = false

    /**
     * Sent as the complaint title; categoryCode must be non-null by the time addComplain runs,
     * because it is force-unwrapped there.
     */
    var complainTypeCode: String? = ""
    var categoryCode: String? = ""

    //Image
    var isFirstResized = false
    /**
     * Grid of image entries, where the literal "empty" marks a placeholder cell that
     * addReplaceImageList fills before it appends.
     */
    var imageArrayList: ArrayList<String> = ArrayList()
    /**
     * Indexed alongside imageArrayList by onDeleteImage, so a position removed from one is removed
     * from the other.
     */
    var imageParts: ArrayList<MultipartBody.Part> = ArrayList()

    //Video
    val requestBodyVideo: ArrayList<MultipartBody.Part> = ArrayList()
    var videoUriPath: Uri? = null
    var emptyVideoFile: File? = null

    private var audioPath: String = ""

    //Audio
    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null
    /**
     * Holds at most one part, because stopRecordAudio clears it before adding and resetAudio
     * empties it.
     */
    private val requestBodyAudio: ArrayList<MultipartBody.Part> = ArrayList()
    private var timer: RxCountDownTimer? = null
    /**
     * Tick counter for the current timer run, reset to zero by restartTimer and clearTimer.
     */
    private var cntMilSecond: Long = 0

    /**
     * Receives "lat", "lng" or "error" when addComplain rejects the coordinates, and nothing is
     * sent in those cases.
     */
    private val _invalidLatLng: MutableLiveData<String> = MutableLiveData()
    val invalidLatLng: LiveData<String> = _invalidLatLng

    /**
     * Categories are fetched for the given complaint type with the stored token; a null data list
     * still posts an empty list, not null.
     */
    fun loadCategory(complainType: String) {
        _loading.value = true
        disposeBag.add(
            api.getCategory(commonRepository.token, complainType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        _loading.value = false
                        _categories.value = arrayListOf<Category>().also { list ->
                            it.data?.let { data -> list.addAll(data) }
                        }
                    } else {
                        onApiError(messageId = R.string.error_general)
                    }
                }) {
                    handleGeneralApiError(it)
                })
    }

    fun loadProvince() {
        _loading.value = true
        disposeBag.add(
            api.getProvince()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        _loading.value = false
                        // A present but empty list is treated as a failure; a null list is posted
                        // as is.
                        if (it.data != null && it.data.size == 0) {
                            onApiError(messageId = R.string.error_general)
                        } else {
                            _provinces.value = it.data
                        }
                    } else {
                        onApiError(messageId = R.string.error_general)
                    }
                }) {
                    handleGeneralApiError(it)
                })
    }

    /**
     * Uses addressProfile.province_code, so the province must be chosen first.
     */
    fun loadDistrict() {
        _loading.value = true
        disposeBag.add(
            api.getDistrict(addressProfile.province_code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        _loading.value = false
                        if (it.data != null && it.data.size == 0) {
                            onApiError(messageId = R.string.error_general)
                        } else {
                            _districts.value = it.data
                        }
                    } else {
                        onApiError(messageId = R.string.error_general)
                    }
                }) {
                    handleGeneralApiError(it)
                })
    }

    /**
     * Needs both the district and province codes already set in addressProfile.
     */
    fun loadSubDistrict() {
        _loading.value = true
        disposeBag.add(
            api.getSubDistrict(
                addressProfile.district_code,
                addressProfile.province_code
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        _loading.value = false
                        if (it.data != null && it.data.size == 0) {
                            onApiError(messageId = R.string.error_general)
                        } else {
                            _subDistricts.value = it.data
                        }
                    } else {
                        onApiError(messageId = R.string.error_general)
                    }
                }) {
                    handleGeneralApiError(it)
                })
    }

    fun addComplain(
        detail: String?,
        placeName: String?,
        zipcode: String?,
        latitude: String?,
        longitude: String?
    ) {
        val obsAddComplain: Single<ResponseAddComplain>
        // The API takes a list of categories, but only the single categoryCode is sent.
        val categoryCodeList: ArrayList<String> = arrayListOf(categoryCode!!)

        // Coordinates are checked only when both strings are present; if either is null or empty,
        // the request goes out without this check.
        if (latitude.isNullOrEmpty().not() && longitude.isNullOrEmpty().not()) {
            try {
                val lat = latitude!!.toDouble()
                val long = longitude!!.toDouble()

                // Both bounds are exclusive: latitude "13.7" with longitude "100.5" passes,
                // latitude "25" posts "lat", and "abc" throws NumberFormatException, which posts
                // "error".
                if (5.0 < lat && lat < 21.0) {
                    if (!(97.0 < long && long < 106.0)) {
                        _invalidLatLng.value = "lng"
                        return
                    }
                } else {
                    _invalidLatLng.value = "lat"
                    return
                }
            } catch (error: Exception) {
                error.printStackTrace()
                _invalidLatLng.value = "error"
                return
            }
        }

        // With no image, audio or video part the request uses the non-multipart endpoint, and the
        // raw detail string goes as the description.
        if (imageParts.size == 0 && requestBodyAudio.size == 0 && requestBodyVideo.size == 0) {
            obsAddComplain = api.addComplainNoPart(
                token = commonRepository.token,
                title = complainTypeCode,
                category = categoryCodeList,
                description = detail,
                placeName = placeName,
                provinceCode = addressProfile.province_code,
                districtCode = addressProfile.district_code,
                subDistrictCode = addressProfile.subDistrict_code,
                postalCode = zipcode,
                latitude = latitude,
                longitude = longitude,
                flgPrivate = isPrivate
            )
        } else {
            // In the multipart request the description must be a text/plain body under the key
            // "description"; a null detail gives a null map.
            val descriptionMap: HashMap<String, RequestBody>? = detail?.let {
                hashMapOf("description" to it
                    .toRequestBody(
                        "text/plain".toMediaTypeOrNull()
                    ))
            }
            obsAddComplain = api.addComplain(
                token = commonRepository.token,
                title = complainTypeCode,
                description = descriptionMap,
                placeName = placeName,
                provinceCode = addressProfile.province_code,
                districtCode = addressProfile.district_code,
                subDistrictCode = addressProfile.subDistrict_code,
                postalCode = zipcode,
                latitude = latitude,
                longitude = longitude,
                category = categoryCodeList,
                flgPrivate = isPrivate,
                picturesPath = imageParts,
                videoPath = requestBodyVideo,
                audioPath = requestBodyAudio
            )
        }

        // Loading is shown only after validation passes, so an early return for bad coordinates
        // leaves the loading state untouched.
        _loading.value = true
        disposeBag.add(
            obsAddComplain
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == "OK") {
                        _loading.value = false
                        _onComplainSuccess.value = true
                    } else
                        onApiError(messageId = R.string.error_general)
                }) { handleGeneralApiError(it) })
    }

    /**
     * Pads the list with "empty" until its size is 3, 6, 9 or at least 10, so rows are full. For
     * example, size 4 grows to 6 and an empty list becomes three placeholders, and recursion stops
     * once one of those sizes is reached.
     */
    fun autoFillImageListRow() {
        if (imageArrayList.size == 3 ||
            imageArrayList.size == 6 ||
            imageArrayList.size == 9 ||
            imageArrayList.size >= 10
        ) {
            // Row is full
        } else {
            imageArrayList.add("empty")
            autoFillImageListRow()
        }
    }

    /**
     * Fills the first placeholder, or appends when none exists, then pads the row again. For
     * example, ["a","empty","empty"] with "b" becomes ["a","b","empty"].
     */
    fun addReplaceImageList(input: String) {
        var matchEmpty = false
        for (i in 0 until imageArrayList.size) {
            if (imageArrayList[i] == "empty") {
                imageArrayList[i] = input
                matchEmpty = true
                break
            }
        }

        if (!matchEmpty) imageArrayList.add(input)

        autoFillImageListRow()
    }

    /**
     * The position must be valid in both imageParts and imageArrayList, or removeAt throws
     * IndexOutOfBoundsException; padding afterwards restores full rows.
     */
    fun onDeleteImage(position: Int) {
        imageParts.removeAt(position)
        imageArrayList.removeAt(position)
        autoFillImageListRow()
    }

    /**
     * Real images are counted as the entries that are not "empty". For example, four images plus
     * two placeholders give a limit of 10 - 4 = 6, and more than ten images give 0.
     */
    fun countPickLimit() {
        var emptyCount = 0
        for (i in 0 until imageArrayList.size) {
            if (imageArrayList[i] == "empty")
                emptyCount += 1
        }
        val currentImageSize = imageArrayList.size - emptyCount
        _picLimit.value = if (currentImageSize <= 10) 10 - currentImageSize else 0
    }
    //////////////////////////////////////////////// Audio ////////////////////////////////////////

    fun recordAudio(audioPath: String) {
        // MediaRecorder needs the source set before the output format, and the format before the
        // file and encoder, or the setters throw IllegalStateException.
        val newRecorder = MediaRecorder()
        newRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        newRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        newRecorder.setOutputFile(audioPath)
        newRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)


        try {
            newRecorder.prepare()
        } catch (e: IOException) {
            _alertMessage.value = "Resource:${R.string.error_general}"
        }

        // The timer restarts only when start succeeds, because restartTimer sits after start
        // inside the same try.
        try {
            newRecorder.start()

            //Count Restart time
            restartTimer()
        } catch (error: Exception) {
            _alertMessage.value = "Resource:${R.string.error_general}"
        }

        // The recorder is kept even when prepare or start failed, so stop and reset later release
        // it.
        recorder = newRecorder

    }

    fun stopRecordAudio(audioPath: String) {
        recorder?.apply {
            // stop runs on whatever recorder is held, and release follows it. The reference is
            // then cleared so a second stop call does nothing. stop throws when the recorder never
            // started or has no data yet; release still runs.
            try {
                stop()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            release()
        }
        recorder = null
        clearTimer()

        // The previous clip's part is dropped so each stop leaves exactly one audio part, built
        // from the file at the given path under the form field "audioPath".
        requestBodyAudio.clear()
        val file = File(audioPath)
        val requestFile: RequestBody = file.asRequestBody("*/*".toMediaTypeOrNull())

        val body: MultipartBody.Part = MultipartBody.Part.createFormData("audioPath", file.name, requestFile)
        requestBodyAudio.add(body)
    }

    /**
     * A failure in setDataSource or prepare only posts an alert; the completion listener, the
     * player field and the timer are still set afterwards.
     */
    fun playingAudio(audioPath: String) {
        val newPlayer = MediaPlayer()
        try {
            newPlayer.setDataSource(audioPath)
            newPlayer.prepare()
            newPlayer.start()
        } catch (e: IOException) {
            _alertMessage.value = "Resource:${R.string.error_general}"
        }

        // On completion, the player held in the field is released and the display is reset to
        // "00:00", with true posted so the view can reset its playback controls.
        newPlayer.setOnCompletionListener {
            _onPlayingAudioComplete.value = true
            this.player?.release()
            this.player = null
            clearTimer()

            _countTimer.value = "00:00"
        }

        // Display and timer restart together, so playback counts up from "00:00".
        player = newPlayer
        _countTimer.value = "00:00"
        restartTimer()

    }

    /**
     * Releases without calling stop, then zeroes the timer and the display the same way the
     * completion listener does.
     */
    fun stopPlayingAudio() {
        player?.release()
        player = null
        clearTimer()
        _countTimer.value = "00:00"
    }

    /**
     * Returns audio to its initial state: the recorder is stopped and released, the player is
     * released, the stored clip part and audioPath are cleared, and the display reads "00:00".
     */
    fun resetAudio() {
        recorder?.apply {
            try {
                stop()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            release()
        }
        recorder = null

        player?.release()
        player = null

        requestBodyAudio.clear()
        audioPath = ""

        clearTimer()

        _countTimer.value = "00:00"
    }

    //////////////////////////////////////////////// Timer ////////////////////////////////////////
    private fun restartTimer() {
        // The old timer is cancelled first so only one timer ever writes to countTimer.
        timer?.cancel()
        cntMilSecond = 0L
        // Counts up from zero on each tick, with 198000 milliseconds handed to RxCountDownTimer as
        // its length.
        timer = object : RxCountDownTimer(198000, TimeUnit.MILLISECONDS) {
            override fun onTick(millisUntilFinished: Long) {
                // The seconds shown are the tick count divided by 1000. For example, 75000 ticks
                // give 75 seconds, which format as "01:15".
                cntMilSecond++
                val second = (cntMilSecond / 1000).toInt()
                val minute = second / 60
                val inSecond = second % 60
                _countTimer.value = String.format("%02d:%02d", minute, inSecond)
            }

            override fun onFinish() {}
        }.apply {
            start()
        }
    }

    /**
     * Stops ticking without changing countTimer, so callers that want "00:00" must set it
     * themselves.
     */
    private fun clearTimer() {
        timer?.cancel()
        cntMilSecond = 0
    }

    //////////////////////////////////////////////// Android ViewModel ////////////////////////////
    override fun onCleared() {
        // Recorder and player are released without stop, and the timer is cancelled so it no
        // longer posts to countTimer after the ViewModel is cleared.
        super.onCleared()

        recorder?.release()
        recorder = null

        player?.release()
        player = null

        timer?.cancel()
    }
}
