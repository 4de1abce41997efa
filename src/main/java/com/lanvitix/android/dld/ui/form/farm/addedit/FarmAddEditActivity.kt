/*
 * Fills a farm form, either blank or loaded from an existing farm, and hands its fields to
 * FarmAddEditViewModel.saveFarm; the screen finishes with RESULT_OK once the view model reports
 * success. The address is picked in three levels: each list from the view model opens a dialog,
 * and each choice comes back as a bus event that updates addressProfile and clears the lower
 * levels. Pictures from the camera or gallery are rotated, scaled, compressed to JPEG and written
 * to the cache. Each is queued as a multipart part in imageParts and added as Base64 to
 * imageArrayList, which the grid adapter shows. The picker, camera and location actions ask for
 * permissions first and are retried once every requested permission is granted.
 */
package com.lanvitix.android.dld.ui.form.farm.addedit

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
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
import com.lanvitix.android.dld.data.model.Farm
import com.lanvitix.android.dld.ui.BaseActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.android.synthetic.main.activity_farm_add_edit.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Adds a farm, or edits the one whose "id" extra is given: owner, ID card ("idCard" extra fills it
 * in for a new farm), address, position and pictures. Finishes with RESULT_OK once saved.
 */
class FarmAddEditActivity : BaseActivity() {

    /**
     * Holds the state shared across this screen: addressProfile, imageArrayList and imageParts.
     */
    private val farmAddEditViewModel: FarmAddEditViewModel by viewModel()
    private val fileUtil: FileUtil by inject()
    private val exifUtil: ExifUtil by inject()
    private val fusedLocationProviderClient: FusedLocationProviderClient by inject()

    /**
     * Created in initPicture; the later !! uses in setData, setValueImage and the delete callback
     * rely on init having run first.
     */
    private var farmAddEditPictureAdapter: FarmAddEditPictureAdapter? = null
    /**
     * Both launchers are registered in onCreate, before any click can launch them.
     */
    private lateinit var launcherCamera: ImagePickerLauncher
    private lateinit var launcherPicker: ImagePickerLauncher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_farm_add_edit)

        // Only the first returned image is kept from the camera.
        launcherCamera = registerImagePicker { result: List<Image> ->
            if (result.isNotEmpty()) setValueImage(result[0].uri)
        }
        // Each picked image goes through setValueImage on its own, so a failure skips only that
        // image.
        launcherPicker = registerImagePicker { result: List<Image> ->
            for (image in result) setValueImage(image.uri)
        }

        initActivity()
    }

    override fun init() {
        // A missing or empty "id" means a new farm.
        val id = intent.getStringExtra("id")
        // The adapter is built before loadFarm, because the farm observer's setData uses it with
        // !!.
        initPicture()
        if (id.isNullOrEmpty()) {
            txt_toolbar_title.text = resources.getString(R.string.farm_add)
            txt_idcard.setText(intent.getStringExtra("idCard") ?: "")
            // The DLD office stands in until (and unless) the device reports a position.
            txt_lat.setText(AppConstant.DEF_DLD_LAT)
            txt_lng.setText(AppConstant.DEF_DLD_LNG)
            // A position from the device, when one arrives, overwrites the default coordinates
            // asynchronously.
            getLocation()
        } else {
            txt_toolbar_title.text = resources.getString(R.string.farm_edit_title)
            // The loaded farm arrives through the farm observer, which calls setData.
            farmAddEditViewModel.loadFarm(id)
        }
    }

    override fun setObserver() {
        farmAddEditViewModel.loading.observe(this) {
            progressBar.visibility = if (it) View.VISIBLE else View.GONE
        }

        farmAddEditViewModel.alertMessage.observe(this) {
            if (it.contains("Resource:")) {
                Toast.makeText(this, getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
            } else if (it.contains("ONSTO")) {
                appUtil.sessionTimeOut(this, it.substringAfter("ONSTO"))
            } else {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        }

        farmAddEditViewModel.farm.observe(this) {
            setData(it)
        }

        // Each list the view model emits opens its picker dialog; the choice returns through the
        // matching @Subscribe handler below.
        farmAddEditViewModel.provinces.observe(this) {
            ProvinceDialogFragment.newInstance(it).show(supportFragmentManager, "")
        }

        farmAddEditViewModel.districts.observe(this) {
            DistrictDialogFragment.newInstance(it).show(supportFragmentManager, "")
        }

        farmAddEditViewModel.subDistricts.observe(this) {
            SubDistrictDialogFragment.newInstance(it).show(supportFragmentManager, "")
        }

        // Only true closes the screen; RESULT_OK makes the farm list rerun its search.
        farmAddEditViewModel.onSaveSuccess.observe(this) {
            if (it) {
                Toast.makeText(this, getString(R.string.farm_save_success), Toast.LENGTH_SHORT).show()
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun setViewListener() {
        btn_province.setOnClickListener {
            farmAddEditViewModel.loadProvince()
        }

        btn_district.setOnClickListener {
            // Districts need a province; sub-districts need both a province and a district.
            // Otherwise the click is silently ignored.
            if (!txt_province.text.isNullOrEmpty()) farmAddEditViewModel.loadDistrict()
        }

        btn_sub_district.setOnClickListener {
            if (!txt_province.text.isNullOrEmpty() && !txt_district.text.isNullOrEmpty()) {
                farmAddEditViewModel.loadSubDistrict()
            }
        }

        btn_location.setOnClickListener {
            getLocation()
        }

        btn_add_pic_lib.setOnClickListener {
            // The gallery needs all three permissions; if any is missing, all three are requested
            // and onRequestPermissionsResult retries pickImage.
            if (appUtil.isPermitted(READ_EXTERNAL_STORAGE) && appUtil.isPermitted(WRITE_EXTERNAL_STORAGE) && appUtil.isPermitted(CAMERA)) {
                pickImage()
            } else {
                requestPermissions(arrayOf(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), AppConstant.RC_CODE_PICKER)
            }
        }

        btn_add_pic_cam.setOnClickListener {
            if (appUtil.isPermitted(CAMERA) && appUtil.isPermitted(WRITE_EXTERNAL_STORAGE)) {
                captureImage()
            } else {
                requestPermissions(arrayOf(CAMERA, WRITE_EXTERNAL_STORAGE), AppConstant.RC_CAMERA)
            }
        }

        btn_save.setOnClickListener {
            save()
        }
    }

    /**
     * A new province invalidates the district and sub-district, so their text and codes are
     * cleared. The !! throws if the chosen province lacks a code or name.
     */
    @Subscribe
    fun onChooseProvince(event: ProvinceDialogFragment.EventChooseProvince) {
        txt_province.text = event.province.province_th
        txt_district.text = ""
        txt_sub_district.text = ""
        txt_zipcode.setText("")
        farmAddEditViewModel.addressProfile.province_code = event.province.province_code!!
        farmAddEditViewModel.addressProfile.province_th = event.province.province_th!!
        farmAddEditViewModel.addressProfile.district_code = ""
        farmAddEditViewModel.addressProfile.district_th = ""
        farmAddEditViewModel.addressProfile.subDistrict_code = ""
        farmAddEditViewModel.addressProfile.subDistrict_th = ""
    }

    /**
     * A new district clears only the sub-district and postal code and keeps the province.
     */
    @Subscribe
    fun onChooseDistrict(event: DistrictDialogFragment.EventChooseDistrict) {
        txt_district.text = event.district.district_th
        txt_sub_district.text = ""
        txt_zipcode.setText("")
        farmAddEditViewModel.addressProfile.district_code = event.district.district_code!!
        farmAddEditViewModel.addressProfile.district_th = event.district.district_th!!
        farmAddEditViewModel.addressProfile.subDistrict_code = ""
        farmAddEditViewModel.addressProfile.subDistrict_th = ""
    }

    @Subscribe
    fun onChooseSubDistrict(event: SubDistrictDialogFragment.EventChooseSubDistrict) {
        // The whole addressProfile is replaced by the event's profile, which also supplies the
        // postal code shown.
        farmAddEditViewModel.addressProfile = event.addressProfile
        txt_sub_district.text = event.addressProfile.subDistrict_th
        txt_zipcode.setText(event.addressProfile.postal_code)
    }

    private fun setData(farm: Farm) {
        txt_idcard.setText(farm.idCard)
        txt_firstname.setText(farm.ownerFirstName)
        txt_lastname.setText(farm.ownerLastName)
        txt_tel.setText(farm.ownerPhone)
        txt_place.setText(farm.placeName)
        txt_province.text = farm.provinceName ?: ""
        txt_district.text = farm.districtName ?: ""
        txt_sub_district.text = farm.subDistrictName ?: ""
        txt_zipcode.setText(farm.postalCode ?: "")
        txt_lat.setText(farm.latitude)
        txt_lng.setText(farm.longitude)
        // The grid is refreshed from the view model's imageArrayList, not from the farm object.
        farmAddEditPictureAdapter!!.updateData(farmAddEditViewModel.imageArrayList)
    }

    private fun save() {
        // Latitude, longitude and place name are optional; the fill check runs before the ID card
        // check, so an empty card gets the fill message.
        if (!FunctionUtil.isFilled(txt_idcard, txt_firstname, txt_lastname, txt_tel, txt_province, txt_district, txt_sub_district, txt_zipcode)) {
            Toast.makeText(this, getString(R.string.alert_fill), Toast.LENGTH_SHORT).show()
            return
        }
        if (!FunctionUtil.checkValidPersonalId(txt_idcard.text.toString())) {
            Toast.makeText(this, getString(R.string.alert_pid), Toast.LENGTH_SHORT).show()
            return
        }
        // Province, district and sub-district are not among these arguments; that choice lives in
        // the view model's addressProfile, set by the handlers above.
        farmAddEditViewModel.saveFarm(
            txt_idcard.text.toString(),
            txt_firstname.text.toString(),
            txt_lastname.text.toString(),
            txt_tel.text.toString(),
            txt_lat.text.toString(),
            txt_lng.text.toString(),
            txt_place.text.toString(),
            txt_zipcode.text.toString()
        )
    }

    /**
     * The lint warning is suppressed because the fine location permission is checked just below.
     */
    @SuppressLint("MissingPermission")
    private fun getLocation() {
        if (!appUtil.isPermitted(ACCESS_FINE_LOCATION)) {
            requestPermissions(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), AppConstant.RC_LOCATION)
            return
        }
        // With location services off, the method returns silently and the fields keep their
        // current values.
        if (!appUtil.isLocationEnabled(this)) return
        // lastLocation can be null when the device has no cached position; the fields then keep
        // what they held.
        fusedLocationProviderClient.lastLocation.addOnSuccessListener { location: Location? ->
            if (location != null) {
                txt_lat.setText(location.latitude.toString())
                txt_lng.setText(location.longitude.toString())
            }
        }
    }

    private fun initPicture() {
        // The view model prepares imageArrayList before the adapter takes it.
        farmAddEditViewModel.autoFillImageListRow()
        // Deleting lets the view model remove the entry, then hands the adapter the updated list.
        farmAddEditPictureAdapter = FarmAddEditPictureAdapter(farmAddEditViewModel.imageArrayList, appUtil) { position, item ->
            farmAddEditViewModel.onDeleteImage(position, item)
            farmAddEditPictureAdapter!!.updateData(farmAddEditViewModel.imageArrayList)
        }
        recyclerView_image.layoutManager = GridLayoutManager(this, 3)
        recyclerView_image.adapter = farmAddEditPictureAdapter
    }

    private fun pickImage() {
        // countPickLimit is how many more pictures fit; 0 means the grid is full, and for example
        // 2 caps the picker at two images.
        val countPickLimit = farmAddEditViewModel.countPickLimit()
        if (countPickLimit == 0) {
            Toast.makeText(this, getString(R.string.ac_picture_hint2), Toast.LENGTH_SHORT).show()
            return
        }
        launcherPicker.launch(ImagePickerConfig {
            limit = countPickLimit
            isShowCamera = true
        })
    }

    private fun captureImage() {
        if (farmAddEditViewModel.countPickLimit() == 0) {
            Toast.makeText(this, getString(R.string.ac_picture_hint2), Toast.LENGTH_SHORT).show()
            return
        }
        launcherCamera.launch(CameraOnlyConfig())
    }

    fun setValueImage(uri: Uri) {
        // The cache file name is the last segment of the image's path, for example "/x/IMG_1.jpg"
        // gives "IMG_1.jpg"; without a path, a nanoTime-based ".jpg" name is used.
        val filename = (fileUtil.getLegacyPath(uri) ?: "").substringAfterLast("/").ifEmpty { "${System.nanoTime()}.jpg" }
        try {
            val bitmap = fileUtil.getBitmapFromUri(uri)
            if (bitmap != null) {
                // The bitmap is rotated by the EXIF data of its uri, then passed with the bounds
                // 1600 and 1200 to scaleBitmap.
                val resized = FunctionUtil.scaleBitmap(exifUtil.rotateBitmapByUri(uri, bitmap), 1600, 1200)
                val stream = ByteArrayOutputStream()
                // The same compressed bytes are both written to the upload file and Base64-encoded
                // for the preview, so what is shown matches what is sent.
                resized.compress(Bitmap.CompressFormat.JPEG, 75, stream)
                val bytes = stream.toByteArray()
                try {
                    val file = File(cacheDir, filename)
                    // createNewFile does nothing if the file exists, and FileOutputStream then
                    // overwrites its contents.
                    file.createNewFile()
                    val fos = FileOutputStream(file)
                    fos.write(bytes)
                    fos.flush()
                    fos.close()

                    // Each picture becomes a "picturesPath" form part pointing at the cached file.
                    farmAddEditViewModel.imageParts.add(
                        MultipartBody.Part.createFormData("picturesPath", file.name, file.asRequestBody("*/*".toMediaTypeOrNull()))
                    )
                    // NO_WRAP keeps the string on one line; the adapter shows entries that decode
                    // as images directly instead of fetching them.
                    farmAddEditViewModel.addReplaceImageList(Base64.encodeToString(bytes, Base64.NO_WRAP))
                    farmAddEditPictureAdapter!!.updateData(farmAddEditViewModel.imageArrayList)
                } catch (e: IOException) {
                    // On a write failure nothing is added to imageParts or the list, so the two
                    // stay in step.
                    e.printStackTrace()
                }
            } else {
                // A null bitmap shows a generic error toast.
                Toast.makeText(this, getString(R.string.alert_error), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Any exception from decoding, rotating or scaling shows the image error toast.
            Toast.makeText(this, getString(R.string.alert_image), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every result must be granted; a denial or an empty, cancelled request does nothing. The
        // retried method checks its permissions again.
        if (grantResults.isNotEmpty() && FunctionUtil.checkAllRequestPermissionGrant(grantResults)) {
            when (requestCode) {
                AppConstant.RC_CODE_PICKER -> pickImage()
                AppConstant.RC_CAMERA -> captureImage()
                AppConstant.RC_LOCATION -> getLocation()
            }
        }
    }
}
