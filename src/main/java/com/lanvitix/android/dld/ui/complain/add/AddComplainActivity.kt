/*
 * Drives a complaint form whose state lives in AddComplainViewModel: the activity reads widgets,
 * passes choices and media into the view model, and renders what its LiveData emits. Category,
 * province, district and sub-district lists come back from the view model and open choosers; the
 * address dialogs answer through event types they declare, which the @Subscribe methods receive.
 * Photos are rotated, scaled, written as JPEG to the cache directory, and kept both as multipart
 * parts and as Base64 previews. Videos pass a size check that may compress once. Audio toggles
 * between recording and playback. A missing permission is requested, and a full grant re-runs the
 * action.
 */
package com.lanvitix.android.dld.ui.complain.add

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.abedelazizshe.lightcompressorlibrary.VideoCompressor
import com.bumptech.glide.Glide
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerLauncher
import com.esafirm.imagepicker.features.cameraonly.CameraOnlyConfig
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import com.google.android.gms.location.FusedLocationProviderClient
import com.hwangjr.rxbus.annotation.Subscribe
import com.lanvitix.android.dld.AppConstant
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.dialog.DistrictDialogFragment
import com.lanvitix.android.dld.common.dialog.ProvinceDialogFragment
import com.lanvitix.android.dld.common.dialog.SubDistrictDialogFragment
import com.lanvitix.android.dld.common.util.ExifUtil
import com.lanvitix.android.dld.common.util.FileUtil
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.ui.BaseActivity

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_add_complain.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The complaint form of one type ("type" extra, complain1..complain5): category, detail, place and
 * address, position, private flag, photos, one video and one voice recording.
 */
class AddComplainActivity : BaseActivity() {

    /**
     * Koin's viewModel delegate scopes this to the activity, so form state in it survives
     * configuration changes.
     */
    val addComplainViewModel: AddComplainViewModel by viewModel()

    private val fileUtil: FileUtil by inject()
    private val exifUtil: ExifUtil by inject()
    /**
     * Only the last known position is read; nothing here requests fresh location updates.
     */
    private val fusedLocationProviderClient: FusedLocationProviderClient by inject()
    /**
     * Used only to prefill an empty place field from the coordinates.
     */
    private val geocoder: Geocoder by inject()

    /**
     * Created in init; the !! in the delete callback and in setValueImage rely on init having run
     * before any picture is added or removed.
     */
    private var addComplainPictureAdapter: AddComplainPictureAdapter? = null
    private lateinit var launcherCamera: ImagePickerLauncher
    private lateinit var launcherPicker: ImagePickerLauncher

    /**
     * Holds the raw extra, such as "complain3"; loadCategory receives it whole, while
     * complainTypeCode keeps only the suffix.
     */
    private var type: String = ""
    /**
     * Set each time a recording starts and reused for playback; it stays empty until the first
     * recording.
     */
    private var audioPath: String = ""
    /**
     * These two flags mirror the recorder and player for the toggle buttons; the view model's
     * completion event clears isPlaying.
     */
    private var isRecording = false
    private var isPlaying = false

    // Videos above this size are compressed once before they are attached.
    private val maxVideoSize = 20L * 1024 * 1024

    /**
     * The layout is set before init or any listener touches the synthetic view references that
     * resolve against it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_complain)

        // The camera result keeps only its first image, and an empty result adds nothing.
        launcherCamera = registerImagePicker { result: List<Image> ->
            if (result.isNotEmpty()) setValueImage(result[0].uri)
        }
        // Each picked image goes through setValueImage in order, so each one adds one upload part
        // and one preview.
        launcherPicker = registerImagePicker { result: List<Image> ->
            for (image in result) setValueImage(image.uri)
        }

        initActivity()
    }

    override fun init() {
        // A missing extra becomes an empty string, which leaves complainTypeCode empty and the
        // title blank.
        type = intent.getStringExtra("type") ?: ""
        // removePrefix strips only a leading "complain": "complain3" gives "3", and a value
        // without that prefix passes unchanged and falls to the blank title.
        addComplainViewModel.complainTypeCode = type.removePrefix("complain")
        txt_toolbar_title.text = when (addComplainViewModel.complainTypeCode) {
            "1" -> resources.getString(R.string.complain_cate1)
            "2" -> resources.getString(R.string.complain_cate2)
            "3" -> resources.getString(R.string.complain_cate3)
            "4" -> resources.getString(R.string.complain_cate4)
            "5" -> resources.getString(R.string.complain_cate5)
            else -> ""
        }

        addComplainViewModel.autoFillImageListRow()
        // A delete goes to the view model first, then the adapter is handed imageArrayList again
        // so the grid matches it.
        addComplainPictureAdapter = AddComplainPictureAdapter(addComplainViewModel.imageArrayList, false, appUtil) { position ->
            addComplainViewModel.onDeleteImage(position)
            addComplainPictureAdapter!!.updateData(addComplainViewModel.imageArrayList)
        }
        recyclerView_image.layoutManager = GridLayoutManager(this, 3)
        recyclerView_image.adapter = addComplainPictureAdapter

        // The DLD office stands in until (and unless) the device reports a position.
        txt_lat.setText(AppConstant.DEF_DLD_LAT)
        txt_lng.setText(AppConstant.DEF_DLD_LNG)
        // Runs last, so a position from a granted and enabled location overwrites the defaults;
        // without permission it asks, and onRequestPermissionsResult retries.
        getLocation()
    }

    override fun setObserver() {
        addComplainViewModel.loading.observe(this) {
            progressBar.visibility = if (it) View.VISIBLE else View.GONE
        }

        // Messages are routed by marker using contains, so a marker may sit anywhere in the text
        // and "Resource:" is tested first. Text containing "ONSTO" passes what follows the marker
        // to sessionTimeOut, so "xONSTOabc" gives "abc"; anything else is shown as is.
        addComplainViewModel.alertMessage.observe(this) {
            if (it.contains("Resource:")) {
                Toast.makeText(this, getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
            } else if (it.contains("ONSTO")) {
                appUtil.sessionTimeOut(this, it.substringAfter("ONSTO"))
            } else {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        }

        // Each new list opens a fresh chooser, and the picked index sets both the shown name and
        // the stored code, so the two stay paired.
        addComplainViewModel.categories.observe(this) { categories ->
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.ac_cate_hint))
                .setItems(categories.map { it.categoryName }.toTypedArray()) { _, which ->
                    txt_cate.text = categories[which].categoryName
                    addComplainViewModel.categoryCode = categories[which].categoryCode
                }
                .show()
        }

        // The province, district and sub-district dialogs open on each emitted list, and the
        // choice returns through the @Subscribe handlers below, not as a result here.
        addComplainViewModel.provinces.observe(this) {
            ProvinceDialogFragment.newInstance(it).show(supportFragmentManager, "")
        }

        addComplainViewModel.districts.observe(this) {
            DistrictDialogFragment.newInstance(it).show(supportFragmentManager, "")
        }

        addComplainViewModel.subDistricts.observe(this) {
            SubDistrictDialogFragment.newInstance(it).show(supportFragmentManager, "")
        }

        addComplainViewModel.countTimer.observe(this) {
            txt_audio_time.text = it
        }

        // When playback ends on its own, the toggle is reset the same way a manual stop resets it.
        addComplainViewModel.onPlayingAudioComplete.observe(this) {
            isPlaying = false
            img_play.setImageResource(R.mipmap.voice_play2_ac)
        }

        // The view model names the failed coordinate: "lat" or "lng", and any other value shows
        // the combined message.
        addComplainViewModel.invalidLatLng.observe(this) {
            val message = when (it) {
                "lat" -> R.string.ac_invalid_lat
                "lng" -> R.string.ac_invalid_lng
                else -> R.string.ac_invalid_latlng
            }
            Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show()
        }

        // Only true opens the success dialog; false is ignored.
        addComplainViewModel.onComplainSuccess.observe(this) {
            if (it) showSuccess()
        }
    }

    override fun setViewListener() {
        btn_cate.setOnClickListener {
            // Passes the full type extra, not the stripped code.
            addComplainViewModel.loadCategory(type)
        }

        btn_province.setOnClickListener {
            addComplainViewModel.loadProvince()
        }

        btn_district.setOnClickListener {
            // A district lookup needs a province, judged by the province text that
            // onChooseProvince fills.
            if (!txt_province.text.isNullOrEmpty()) addComplainViewModel.loadDistrict()
        }

        btn_sub_district.setOnClickListener {
            // Choosing a province clears the district text, so this stays blocked until a district
            // is picked again.
            if (!txt_province.text.isNullOrEmpty() && !txt_district.text.isNullOrEmpty()) {
                addComplainViewModel.loadSubDistrict()
            }
        }

        btn_location.setOnClickListener {
            getLocation()
        }

        chk_private.setOnCheckedChangeListener { _, isChecked ->
            addComplainViewModel.isPrivate = isChecked
        }

        btn_add_pic_lib.setOnClickListener {
            // The gallery needs read, write and camera access because the picker shows a camera
            // tile; if any is missing, all three are requested under RC_CODE_PICKER.
            if (appUtil.isPermitted(READ_EXTERNAL_STORAGE) && appUtil.isPermitted(WRITE_EXTERNAL_STORAGE) && appUtil.isPermitted(CAMERA)) {
                pickImage()
            } else {
                requestPermissions(arrayOf(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), AppConstant.RC_CODE_PICKER)
            }
        }

        btn_add_pic_cam.setOnClickListener {
            // Capturing needs camera and write access, and a full grant under RC_CAMERA re-runs
            // captureImage.
            if (appUtil.isPermitted(CAMERA) && appUtil.isPermitted(WRITE_EXTERNAL_STORAGE)) {
                captureImage()
            } else {
                requestPermissions(arrayOf(CAMERA, WRITE_EXTERNAL_STORAGE), AppConstant.RC_CAMERA)
            }
        }

        btn_pick_video.setOnClickListener {
            // Picking a video needs read access only; capturing one needs the camera only.
            if (appUtil.isPermitted(READ_EXTERNAL_STORAGE)) {
                pickVideo()
            } else {
                requestPermissions(arrayOf(READ_EXTERNAL_STORAGE), AppConstant.RC_PICK_VIDEO)
            }
        }

        btn_capture_video.setOnClickListener {
            if (appUtil.isPermitted(CAMERA)) {
                captureVideo()
            } else {
                requestPermissions(arrayOf(CAMERA), AppConstant.RC_CAPTURE_VIDEO)
            }
        }

        btn_del_video.setOnClickListener {
            hideVideo()
        }

        btn_record.setOnClickListener {
            // A full grant for RC_RECORD_AUDIO calls record, which then starts a recording because
            // isRecording is still false.
            if (appUtil.isPermitted(RECORD_AUDIO)) {
                record()
            } else {
                requestPermissions(arrayOf(RECORD_AUDIO), AppConstant.RC_RECORD_AUDIO)
            }
        }

        img_play.setOnClickListener {
            // isPlaying picks the action, and the icon then shows the next one: stop while
            // playing, play otherwise.
            if (isPlaying) {
                addComplainViewModel.stopPlayingAudio()
                isPlaying = false
                img_play.setImageResource(R.mipmap.voice_play2_ac)
            } else {
                addComplainViewModel.playingAudio(audioPath)
                isPlaying = true
                img_play.setImageResource(R.mipmap.voice_stop_ac)
            }
        }

        btn_del_audio.setOnClickListener {
            // Deleting the audio also resets the playback state and hides the row; audioPath stays
            // until the next recording replaces it.
            addComplainViewModel.resetAudio()
            isPlaying = false
            img_play.setImageResource(R.mipmap.voice_play2_ac)
            llaudio.visibility = View.GONE
        }

        btn_send.setOnClickListener {
            send()
        }
    }

    /**
     * A new province clears the lower levels, both their text and their codes and names, so an
     * earlier district cannot stay paired with it. The zip code is cleared only in its text field,
     * which is the value send passes on.
     */
    @Subscribe
    fun onChooseProvince(event: ProvinceDialogFragment.EventChooseProvince) {
        txt_province.text = event.province.province_th
        txt_district.text = ""
        txt_sub_district.text = ""
        txt_zipcode.setText("")
        // The !! makes a province with a null code or name throw here instead of storing null.
        addComplainViewModel.addressProfile.province_code = event.province.province_code!!
        addComplainViewModel.addressProfile.province_th = event.province.province_th!!
        addComplainViewModel.addressProfile.district_code = ""
        addComplainViewModel.addressProfile.district_th = ""
        addComplainViewModel.addressProfile.subDistrict_code = ""
        addComplainViewModel.addressProfile.subDistrict_th = ""
    }

    @Subscribe
    fun onChooseDistrict(event: DistrictDialogFragment.EventChooseDistrict) {
        // Choosing a district clears the sub-district and zip code in the same way, and the
        // province stays as it is.
        txt_district.text = event.district.district_th
        txt_sub_district.text = ""
        txt_zipcode.setText("")
        addComplainViewModel.addressProfile.district_code = event.district.district_code!!
        addComplainViewModel.addressProfile.district_th = event.district.district_th!!
        addComplainViewModel.addressProfile.subDistrict_code = ""
        addComplainViewModel.addressProfile.subDistrict_th = ""
    }

    @Subscribe
    fun onChooseSubDistrict(event: SubDistrictDialogFragment.EventChooseSubDistrict) {
        // The dialog's whole AddressProfile replaces the one being edited, so the province and
        // district fields now come from the sub-district row, not from the earlier picks.
        addComplainViewModel.addressProfile = event.addressProfile
        txt_sub_district.text = event.addressProfile.subDistrict_th
        txt_zipcode.setText(event.addressProfile.postal_code)
    }

    private fun send() {
        // Category, detail, province, district and sub-district are checked; place, zip code and
        // coordinates are not among them.
        if (!FunctionUtil.isFilled(txt_cate, txt_detail, txt_province, txt_district, txt_sub_district)) {
            Toast.makeText(this, getString(R.string.alert_fill), Toast.LENGTH_SHORT).show()
            return
        }
        // A recording still running is closed first so that its file is attached.
        if (isRecording) record()
        // Category code, privacy flag, address codes and media are already held by the view model,
        // so only the text fields are passed here.
        addComplainViewModel.addComplain(
            txt_detail.text.toString(),
            txt_place.text.toString(),
            txt_zipcode.text.toString(),
            txt_lat.text.toString(),
            txt_lng.text.toString()
        )
    }

    /**
     * The dialog cannot be cancelled, so the confirm button is the only way out, and it also
     * closes the activity.
     */
    private fun showSuccess() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_success)
        dialog.findViewById<TextView>(R.id.txt_desc_popup).text = resources.getString(R.string.ac_success)
        dialog.findViewById<TextView>(R.id.txt_remark).visibility = View.GONE
        dialog.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    //////////////////////////////////////////////// Location ////////////////////////////////////

    @SuppressLint("MissingPermission")
    private fun getLocation() {
        // Only fine location is checked, but fine and coarse are requested together, and
        // RC_LOCATION re-runs this method when all are granted.
        if (!appUtil.isPermitted(ACCESS_FINE_LOCATION)) {
            requestPermissions(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), AppConstant.RC_LOCATION)
            return
        }
        // With location services off it stops without a message and leaves the fields as they are,
        // which on the first run are the defaults.
        if (!appUtil.isLocationEnabled(this)) return
        // lastLocation can deliver null when no position is cached; the fields then keep their
        // values.
        fusedLocationProviderClient.lastLocation.addOnSuccessListener { location: Location? ->
            if (location != null) {
                txt_lat.setText(location.latitude.toString())
                txt_lng.setText(location.longitude.toString())
                // The geocoded address fills only an empty place field, so typed text is never
                // overwritten.
                if (txt_place.text.isNullOrEmpty()) {
                    try {
                        // Asks for at most one result and uses its first address line; an
                        // IOException leaves the place field empty.
                        geocoder.getFromLocation(location.latitude, location.longitude, 1)
                            ?.firstOrNull()?.getAddressLine(0)?.let { txt_place.setText(it) }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    //////////////////////////////////////////////// Image ///////////////////////////////////////

    private fun pickImage() {
        // The remaining slots are read right after countPickLimit, and null counts as 0, which
        // stops with a hint.
        addComplainViewModel.countPickLimit()
        val countPickLimit = addComplainViewModel.picLimit.value ?: 0
        if (countPickLimit == 0) {
            Toast.makeText(this, getString(R.string.ac_picture_hint), Toast.LENGTH_SHORT).show()
            return
        }
        launcherPicker.launch(ImagePickerConfig {
            // The picker is capped at the remaining slots, so with 2 left at most 2 images can be
            // selected.
            limit = countPickLimit
            isShowCamera = true
        })
    }

    private fun captureImage() {
        addComplainViewModel.countPickLimit()
        // Here a null limit is not counted as 0, so only an explicit 0 blocks the camera.
        if (addComplainViewModel.picLimit.value == 0) {
            Toast.makeText(this, getString(R.string.ac_picture_hint), Toast.LENGTH_SHORT).show()
            return
        }
        launcherCamera.launch(CameraOnlyConfig())
    }

    fun setValueImage(uri: Uri) {
        // The cache file takes the source's file name when a legacy path exists, otherwise the
        // System.nanoTime() value plus ".jpg". Two sources with the same name share one cache
        // file, and the later bytes replace the earlier.
        val filename = (fileUtil.getLegacyPath(uri) ?: "").substringAfterLast("/").ifEmpty { "${System.nanoTime()}.jpg" }
        try {
            val bitmap = fileUtil.getBitmapFromUri(uri)
            if (bitmap != null) {
                // Applies the EXIF rotation first, then scales to the 1600 by 1200 bound, then
                // encodes as JPEG at quality 75.
                val resized = FunctionUtil.scaleBitmap(exifUtil.rotateBitmapByUri(uri, bitmap), 1600, 1200)
                val stream = ByteArrayOutputStream()
                resized.compress(Bitmap.CompressFormat.JPEG, 75, stream)
                // The same bytes feed both the uploaded file and the Base64 preview, so the
                // preview shows exactly what is sent.
                val bytes = stream.toByteArray()
                try {
                    val file = File(cacheDir, filename)
                    // createNewFile returns false for an existing file, and the stream below
                    // truncates it either way.
                    file.createNewFile()
                    val fos = FileOutputStream(file)
                    fos.write(bytes)
                    fos.flush()
                    fos.close()

                    addComplainViewModel.imageParts.add(
                        MultipartBody.Part.createFormData("picturesPath", file.name, file.asRequestBody("*/*".toMediaTypeOrNull()))
                    )
                    // NO_WRAP keeps the Base64 text on one line.
                    addComplainViewModel.addReplaceImageList(Base64.encodeToString(bytes, Base64.NO_WRAP))
                    addComplainPictureAdapter!!.updateData(addComplainViewModel.imageArrayList)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else {
                // A null bitmap gives the general error toast, while an exception while decoding
                // or scaling gives the image toast.
                Toast.makeText(this, getString(R.string.alert_error), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(this, getString(R.string.alert_image), Toast.LENGTH_SHORT).show()
        }
    }

    //////////////////////////////////////////////// Video ///////////////////////////////////////

    private fun pickVideo() {
        // The chosen content URI comes back in onActivityResult under RC_PICK_VIDEO.
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), AppConstant.RC_PICK_VIDEO)
    }

    private fun captureVideo() {
        // The target file is created before launch and kept in the view model, because
        // onActivityResult rebuilds the capture URI from it, not from the returned intent.
        val file = File(cacheDir, "video_${System.currentTimeMillis()}.mp4")
        addComplainViewModel.emptyVideoFile = file
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // The camera app writes through a FileProvider URI, whose authority must match a provider
        // declared as "<package>.provider".
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.provider", file))
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, AppConstant.RC_CAPTURE_VIDEO)
    }

    /**
     * Attaches the video when it fits. A video that is too big is compressed on the first pass
     * (ResizeVideoListener comes back here with the result) and refused after it.
     */
    fun checkFileSize(uri: Uri, isFirstResized: Boolean) {
        // A URI that gives no file path cannot be sized, so it is reported and any attached video
        // is dropped.
        val path = appUtil.getVideoPath(uri)
        if (path == null) {
            Toast.makeText(this, getString(R.string.alert_error), Toast.LENGTH_SHORT).show()
            hideVideo()
            return
        }
        val file = File(path)
        // maxVideoSize is 20 × 1024 × 1024 = 20,971,520 bytes; a 30,000,000-byte file is
        // compressed on the first pass and refused if it is still that large on the second.
        if (file.length() > maxVideoSize) {
            if (isFirstResized) {
                // The compressor gets the original URI and writes to the cache directory; nothing
                // is attached until the listener reports back.
                VideoCompressor.start(
                    context = applicationContext,
                    uris = listOf(uri),
                    saveAt = cacheDir.path,
                    listener = ResizeVideoListener(this)
                )
            } else {
                Toast.makeText(this, getString(R.string.ac_video_too_big), Toast.LENGTH_SHORT).show()
                hideVideo()
            }
        } else {
            // Clearing first keeps at most one video part, so a new video replaces the previous
            // one.
            addComplainViewModel.requestBodyVideo.clear()
            addComplainViewModel.requestBodyVideo.add(
                MultipartBody.Part.createFormData("videoPath", file.name, file.asRequestBody("*/*".toMediaTypeOrNull()))
            )
            addComplainViewModel.videoUriPath = uri
            llvideo.visibility = View.VISIBLE
            Glide.with(this).load(uri).placeholder(R.mipmap.addvideo).into(img_video)
        }
    }

    /**
     * Hides the preview and drops both the part and the URI, so send carries no video afterward.
     */
    fun hideVideo() {
        llvideo.visibility = View.GONE
        addComplainViewModel.requestBodyVideo.clear()
        addComplainViewModel.videoUriPath = null
    }

    //////////////////////////////////////////////// Audio ///////////////////////////////////////

    private fun record() {
        // Stopping saves to audioPath and only then shows the player row, so playback is offered
        // only for a finished recording.
        if (isRecording) {
            addComplainViewModel.stopRecordAudio(audioPath)
            isRecording = false
            btn_record.text = resources.getString(R.string.ac_record_start)
            llaudio.visibility = View.VISIBLE
        } else {
            // Starting resets any earlier recording and playback and hides the row; every
            // recording is given the same file name, so a new one replaces the last.
            addComplainViewModel.resetAudio()
            isPlaying = false
            img_play.setImageResource(R.mipmap.voice_play2_ac)
            llaudio.visibility = View.GONE
            audioPath = appUtil.createFilePath("complain_audio.m4a")
            addComplainViewModel.recordAudio(audioPath)
            isRecording = true
            btn_record.text = resources.getString(R.string.ac_record_stop)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a full grant re-runs the action for its code; a partial or empty result does
        // nothing, and an interrupted request gives an empty one.
        if (grantResults.isNotEmpty() && FunctionUtil.checkAllRequestPermissionGrant(grantResults)) {
            when (requestCode) {
                AppConstant.RC_CODE_PICKER -> pickImage()
                AppConstant.RC_CAMERA -> captureImage()
                AppConstant.RC_PICK_VIDEO -> pickVideo()
                AppConstant.RC_CAPTURE_VIDEO -> captureVideo()
                AppConstant.RC_RECORD_AUDIO -> record()
                AppConstant.RC_LOCATION -> getLocation()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored, and the video already attached stays
        // unchanged.
        if (resultCode != RESULT_OK) return
        val uri = when (requestCode) {
            AppConstant.RC_PICK_VIDEO -> data?.data
            // A capture rebuilds a file URI from the file stored in captureVideo; if none is
            // stored there is nothing to check.
            AppConstant.RC_CAPTURE_VIDEO -> addComplainViewModel.emptyVideoFile?.let { Uri.fromFile(it) }
            else -> null
        } ?: return
        // Each new video starts on the first pass, which allows one compression attempt.
        addComplainViewModel.isFirstResized = true
        checkFileSize(uri, addComplainViewModel.isFirstResized)
    }
}
