/*
 * Shows the signed-in user's profile in an editable form and sends the edited fields, address and
 * photo to the view model. On start, init asks the view model for the profile, and the profile
 * LiveData fills the form through setData. Other LiveData from the view model drive the loading
 * overlay, toasts, the in-layout dialog and the province, district and sub-district choosers.
 * Choices made in those choosers come back as bus events to the @Subscribe handlers, which update
 * both the text views and the view model's addressProfile. A new photo from the camera or gallery
 * is processed by setValueImage and stored on the view model until editProfile validates the form
 * and calls checkBeforeEdit.
 */
package com.lanvitix.android.dld.ui.user.editprofile

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.bumptech.glide.Glide
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerLauncher
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.features.cameraonly.CameraOnlyConfig
import com.esafirm.imagepicker.model.Image
import com.hwangjr.rxbus.annotation.Subscribe
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.AppConstant
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.dialog.DistrictDialogFragment
import com.lanvitix.android.dld.common.dialog.ProvinceDialogFragment
import com.lanvitix.android.dld.common.dialog.SubDistrictDialogFragment
import com.lanvitix.android.dld.common.util.ExifUtil
import com.lanvitix.android.dld.common.util.FileUtil
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.FrameLayoutDisable
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation
import com.lanvitix.android.dld.common.widget.MyEditNoHTextView
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.data.local.MyPreferenceManager
import com.lanvitix.android.dld.data.model.ProfileH
import com.lanvitix.android.dld.ui.BaseActivity

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class EditProfileActivity : BaseActivity() {
    private val editProfileViewModel: EditProfileViewModel by viewModel()
    private val myPreferenceManager: MyPreferenceManager by inject()
    private val fileUtil: FileUtil by inject()
    private val exifUtil: ExifUtil by inject()
    /**
     * Holds the latest picker result. Each launcher callback replaces the whole list.
     */
    private var images: ArrayList<Image> = arrayListOf()
    /**
     * Both launchers are lateinit and assigned in onCreate, so captureImage or pickImage would
     * throw if they ran before that.
     */
    private lateinit var launcherCamera: ImagePickerLauncher
    private lateinit var launcherPicker: ImagePickerLauncher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        // Launchers are registered in onCreate because activity-result registrations must exist
        // before the activity starts. Only the first returned image is used, and an empty result,
        // as on cancel, leaves the current photo unchanged.
        launcherCamera = registerImagePicker { result ->
            images = ArrayList(result)
            if (images.isNotEmpty()) {
                setValueImage(images[0].uri)
            }
        }

        // pickImage sets limit = 1, so this loop normally runs once. If several images came back,
        // each setValueImage call would overwrite the view model's image, and the last one would
        // win.
        launcherPicker = registerImagePicker { result ->
            images = ArrayList(result)
            if (images.isNotEmpty()) {
                (0 until images.size).forEach { i ->
                    setValueImage(images[i].uri)
                }
            }
        }

        this.initActivity()
    }

    override fun init() {
        val title = resources.getString(R.string.pf_edit)
        findViewById<MyNoHLTextView>(R.id.txt_toolbar_title).text = title
        // The fetched profile arrives later through the profile LiveData observed in setObserver,
        // which calls setData.
        this.editProfileViewModel.getProfile()
    }

    override fun setObserver() {
        this.editProfileViewModel.loading.observe(this){ loading ->
            if (loading){
                findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.GONE
            }
        }

        // The alert string has three forms, checked in this order with contains rather than a
        // prefix match. A "Resource:" form is turned into a string resource id. An "ONSTO" marker
        // ends the session with the text after the marker; for example, "ONSTO expired" passes "
        // expired". Any other text is shown as it is.
        this.editProfileViewModel.alertMessage.observe(this) { message ->
            if (message.contains("Resource:")) {
                val resourceId = FunctionUtil.getResourceIdFromViewModel(message)
                Toast.makeText(this, getString(resourceId), Toast.LENGTH_SHORT).show()
            } else if (message.contains("ONSTO")) {
                appUtil.sessionTimeOut(this, message.substringAfter("ONSTO"))
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        }

        // Shows the success text in the in-layout dialog. Pressing btn_close on that dialog
        // finishes the activity.
        this.editProfileViewModel.successMessage.observe(this) {
            this.showMyDialog(resources.getString(R.string.alert), it)
        }

        // Only the three listed strings have an effect, and any other value is ignored. "success"
        // redisplays the bitmap that setValueImage stored on the view model.
        this.editProfileViewModel.onSetValueImage.observe(this){
            when (it) {
                "success" -> findViewById<CircleImageView>(R.id.img_profile).setImageBitmap(this.editProfileViewModel.bitmapProfile)
                "image_error" -> Toast.makeText(this, getString(R.string.alert_image), Toast.LENGTH_SHORT).show()
                "error" -> Toast.makeText(this, getString(R.string.alert_error), Toast.LENGTH_SHORT).show()
            }
        }

        this.editProfileViewModel.profile.observe(this){
            this.setData(it)
        }

        // Every emission opens a new chooser dialog, so loading the same list twice shows two
        // dialogs.
        this.editProfileViewModel.provinces.observe(this){
            ProvinceDialogFragment.newInstance(it).show(supportFragmentManager, "")
        }

        this.editProfileViewModel.districts.observe(this){
            DistrictDialogFragment.newInstance(it).show(supportFragmentManager, "")
        }

        this.editProfileViewModel.subDistricts.observe(this){
            SubDistrictDialogFragment.newInstance(it).show(supportFragmentManager, "")
        }

    }

    override fun setViewListener() {
        // Hides the in-layout dialog and closes the screen. It is the only dismissal of the
        // success dialog.
        findViewById<MyNoHLTextView>(R.id.btn_close).setOnClickListener {
            findViewById<FrameLayout>(R.id.dialog).visibility = View.GONE
            finish()
        }

        findViewById<ImageView>(R.id.btn_add_pic_lib).setOnClickListener {
            // Only accounts whose loginType is "login_normal" may change the photo. Every other
            // account type gets a toast, and no picker is launched.
            if (myPreferenceManager.loginType == "login_normal") {
                if (appUtil.isPermitted(android.Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    appUtil.isPermitted(android.Manifest.permission.CAMERA) &&
                    appUtil.isPermitted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
                    pickImage()
                } else {
                    // RC_CODE_PICKER is matched in onRequestPermissionsResult to reopen the
                    // gallery picker once every permission is granted.
                    requestPermissions(
                        arrayOf(
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        AppConstant.RC_CODE_PICKER
                    )
                }
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.alert_edit_profile_image),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        findViewById<ImageView>(R.id.btn_add_pic_cam).setOnClickListener {
            if (myPreferenceManager.loginType == "login_normal") {
                if (appUtil.isPermitted(android.Manifest.permission.CAMERA) &&
                    appUtil.isPermitted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
                    captureImage()
                } else {
                    // RC_CAMERA is matched in onRequestPermissionsResult to reopen the
                    // camera once both permissions are granted.
                    requestPermissions(
                        arrayOf(
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        AppConstant.RC_CAMERA
                    )
                }
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.alert_edit_profile_image),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        findViewById<MyNoHLTextView>(R.id.btn_edit_profile).setOnClickListener {
            editProfile()
        }

        // Province can always be loaded. District needs a shown province, and sub-district needs
        // both a province and a district. These checks read the displayed text, which the chooser
        // handlers clear further down the chain.
        findViewById<LinearLayout>(R.id.btn_province).setOnClickListener {
            this.editProfileViewModel.loadProvince()
        }

        findViewById<LinearLayout>(R.id.btn_district).setOnClickListener {
            if (!findViewById<MyNoHLTextView>(R.id.txt_province).text.isNullOrEmpty()) {
                this.editProfileViewModel.loadDistrict()
            }
        }

        findViewById<LinearLayout>(R.id.btn_sub_district).setOnClickListener {
            if (!findViewById<MyNoHLTextView>(R.id.txt_province).text.isNullOrEmpty()) {
                if (!findViewById<MyNoHLTextView>(R.id.txt_district).text.isNullOrEmpty()) {
                    this.editProfileViewModel.loadSubDistrict()
                }
            }
        }
    }

    /**
     * Choosing a province invalidates everything below it. The district, sub-district and zip code
     * are cleared in both the views and addressProfile. District is enabled, and sub-district
     * stays disabled until a district is picked.
     */
    @Subscribe
    fun onChooseProvince(event: ProvinceDialogFragment.EventChooseProvince) {
        findViewById<MyNoHLTextView>(R.id.txt_province).text = event.province.province_th
        findViewById<MyNoHLTextView>(R.id.txt_district).text = ""
        findViewById<MyNoHLTextView>(R.id.txt_sub_district).text = ""
        findViewById<MyEditNoHTextView>(R.id.txt_zipcode).setText("")
        findViewById<MyNoHLTextView>(R.id.txt_district).isEnabled = true
        findViewById<MyNoHLTextView>(R.id.txt_sub_district).isEnabled = false
        findViewById<MyNoHLTextView>(R.id.txt_district).hint = getString(R.string.regis_district_hint)
        // The !! operators throw if the event carries a null province code or name.
        editProfileViewModel.addressProfile.province_code = event.province.province_code!!
        editProfileViewModel.addressProfile.province_th = event.province.province_th!!
        editProfileViewModel.addressProfile.district_code = ""
        editProfileViewModel.addressProfile.district_th = ""
        editProfileViewModel.addressProfile.subDistrict_th = ""
        editProfileViewModel.addressProfile.subDistrict_code = ""
    }

    /**
     * Same cascade one level down: the sub-district and zip code are cleared, and sub-district is
     * enabled for the next choice.
     */
    @Subscribe
    fun onChooseDistrict(event: DistrictDialogFragment.EventChooseDistrict) {
        findViewById<MyNoHLTextView>(R.id.txt_district).text = event.district.district_th
        findViewById<MyNoHLTextView>(R.id.txt_sub_district).text = ""
        findViewById<MyEditNoHTextView>(R.id.txt_zipcode).setText("")
        findViewById<MyNoHLTextView>(R.id.txt_sub_district).isEnabled = true
        findViewById<MyNoHLTextView>(R.id.txt_sub_district).hint = getString(R.string.regis_sub_district_hint)
        editProfileViewModel.addressProfile.district_code = event.district.district_code!!
        editProfileViewModel.addressProfile.district_th = event.district.district_th!!
        editProfileViewModel.addressProfile.subDistrict_th = ""
        editProfileViewModel.addressProfile.subDistrict_code = ""
    }

    @Subscribe
    fun onChooseSubDistrict(event: SubDistrictDialogFragment.EventChooseSubDistrict) {
        // Replaces the whole addressProfile object with the event's own. From here on, the
        // province and district fields come from the event, not from the values the earlier
        // handlers wrote.
        editProfileViewModel.addressProfile = event.addressProfile
        findViewById<MyNoHLTextView>(R.id.txt_sub_district).text = event.addressProfile.subDistrict_th
        findViewById<MyEditNoHTextView>(R.id.txt_zipcode).setText(event.addressProfile.postal_code)
    }

    /**
     * Fills the form from the fetched profile. Null location fields are shown as empty text.
     */
    private fun setData(profile: ProfileH.Profile){
        findViewById<MyEditNoHTextView>(R.id.txt_firstname).setText(profile.firstName)
        findViewById<MyEditNoHTextView>(R.id.txt_lastname).setText(profile.lastName)
        findViewById<MyEditNoHTextView>(R.id.txt_tel).setText(profile.phoneNumber)
        findViewById<MyEditNoHTextView>(R.id.txt_pid).setText(profile.idCard)
        //Profile Picture
        if (!profile.imageProfile.isNullOrEmpty()) {
            // Social logins carry a full image URL; others need the download URL built
            if (!profile.googleId.isNullOrEmpty() || !profile.facebookId.isNullOrEmpty()) {
                Glide.with(this)
                    .load(profile.imageProfile).transform(LimitSizeTransformation(AppConfig.PICTURE_SMALL_LIMIT, AppConfig.PICTURE_SMALL_LIMIT))
                    .placeholder(R.mipmap.avatar)
                    .into(findViewById<CircleImageView>(R.id.img_profile))

            } else {
                // imageProfile is non-null here because of the isNullOrEmpty check above. The
                // stored value is turned into a full URL by appUtil.getDownloadUrl.
                Glide.with(this)
                    .load(appUtil.getDownloadUrl(profile.imageProfile!!))
                    .transform(LimitSizeTransformation(AppConfig.PICTURE_SMALL_LIMIT, AppConfig.PICTURE_SMALL_LIMIT))
                    .placeholder(R.mipmap.avatar)
                    .into(findViewById<CircleImageView>(R.id.img_profile))
            }
        }
        findViewById<MyEditNoHTextView>(R.id.txt_address).setText(profile.addressNo)
        findViewById<MyNoHLTextView>(R.id.txt_province).text = profile.provinceName ?: ""
        findViewById<MyNoHLTextView>(R.id.txt_district).text = profile.districtName ?: ""
        findViewById<MyNoHLTextView>(R.id.txt_sub_district).text = profile.subDistrictName ?: ""
        findViewById<MyEditNoHTextView>(R.id.txt_zipcode).setText(profile.postalCode ?: "")

        // Only the codes and the postal code are copied into addressProfile, with null turned into
        // "". The Thai names stay only in the text views.
        this.editProfileViewModel.addressProfile.province_code = profile.provinceCode ?: ""
        this.editProfileViewModel.addressProfile.district_code = profile.districtCode ?: ""
        this.editProfileViewModel.addressProfile.subDistrict_code = profile.subDistrictCode ?: ""
        this.editProfileViewModel.addressProfile.postal_code = profile.postalCode ?: ""
    }

    /**
     * Requires the name, phone, the three location texts and the zip code. The house address is
     * not required, and the personal ID is checked only when it is filled in.
     */
    private fun editProfile(){
        if (FunctionUtil.isFilled(
                findViewById<MyEditNoHTextView>(R.id.txt_firstname),
                findViewById<MyEditNoHTextView>(R.id.txt_lastname),
                findViewById<MyEditNoHTextView>(R.id.txt_tel),
                findViewById<MyNoHLTextView>(R.id.txt_province),
                findViewById<MyNoHLTextView>(R.id.txt_district),
                findViewById<MyNoHLTextView>(R.id.txt_sub_district),
                findViewById<MyEditNoHTextView>(R.id.txt_zipcode)
            )
        ) {
            if (FunctionUtil.isFilled(findViewById<MyEditNoHTextView>(R.id.txt_pid))) {
                // A filled but invalid ID shows a toast and returns before anything is sent to the
                // view model.
                if (!FunctionUtil.checkValidPersonalId(findViewById<MyEditNoHTextView>(R.id.txt_pid).text.toString())) {
                    Toast.makeText(this, getString(R.string.alert_pid), Toast.LENGTH_SHORT)
                        .show()
                    return
                }
            }
            // Location codes and the photo are not passed here. They stay in the view model's
            // addressProfile and imgProfile, written by the chooser handlers and setValueImage.
            editProfileViewModel.checkBeforeEdit(
                findViewById<MyEditNoHTextView>(R.id.txt_firstname).text.toString(),
                findViewById<MyEditNoHTextView>(R.id.txt_lastname).text.toString(),
                findViewById<MyEditNoHTextView>(R.id.txt_tel).text.toString(),
                findViewById<MyEditNoHTextView>(R.id.txt_pid).text.toString(),
                findViewById<MyEditNoHTextView>(R.id.txt_address).text.toString(),
                findViewById<MyEditNoHTextView>(R.id.txt_zipcode).text.toString()
            )
        } else {
            Toast.makeText(this, getString(R.string.alert_fill), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Uses an overlay inside the layout rather than a Dialog object, so it stays shown until
     * btn_close hides it.
     */
    private fun showMyDialog(title: String, message: String) {
        findViewById<MyNoHLTextView>(R.id.txt_dia_title).text = title
        findViewById<MyNoHLTextView>(R.id.txt_dia_message).text = message
        findViewById<FrameLayout>(R.id.dialog).visibility = View.VISIBLE
    }

    private fun captureImage() {
        val config = CameraOnlyConfig()
        launcherCamera.launch(config)
    }

    private fun pickImage() {
        // Allows at most one image and shows a camera tile inside the gallery picker.
        val config = ImagePickerConfig {
            limit = 1
            isShowCamera = true
        }
        launcherPicker.launch(config)
    }

    fun setValueImage(uri: Uri) {
        // The upload file is named after the last path segment of the picked image; when no legacy
        // path resolves, the name is empty and a name made from the clock is used instead.
        val filename = (fileUtil.getLegacyPath(uri) ?: "").substringAfterLast("/").ifEmpty { "${System.nanoTime()}.jpg" }
        try {
            // If any step below throws, the image alert is shown. If the bitmap cannot be read and
            // comes back null, the generic error toast is shown instead.
            val imageBitmap = fileUtil.getBitmapFromUri(uri)

            if (imageBitmap != null) {
                // The bitmap is rotated according to the image's EXIF data, then passed to
                // FunctionUtil.scaleBitmap with 1600 and 1200.
                var bitmap = exifUtil.rotateBitmapByUri(uri, imageBitmap)
                // Compression
                bitmap = FunctionUtil.scaleBitmap(
                    bitmap,
                    1600,
                    1200
                )
                val bytes = ByteArrayOutputStream()
                // Encodes the bitmap as JPEG at quality 75 into memory before anything is written
                // to disk.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bytes)
                val bitmapData = bytes.toByteArray()

                var fos: FileOutputStream? = null
                try {
                    // The file lives in cacheDir under the chosen name. If a file with that name
                    // already exists, createNewFile leaves it, and FileOutputStream truncates and
                    // rewrites it.
                    val file = File(cacheDir, filename)
                    file.createNewFile()
                    fos = FileOutputStream(file)
                    fos.write(bitmapData)
                    fos.flush()
                    fos.close()

                    val requestFile: RequestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
                    val imageMultipart = MultipartBody.Part.createFormData("file", file.name, requestFile)
                    this.editProfileViewModel.imgProfile = imageMultipart
                    this.editProfileViewModel.bitmapProfile = bitmap
                    findViewById<CircleImageView>(R.id.img_profile).setImageBitmap(this.editProfileViewModel.bitmapProfile)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else {
                Toast.makeText(this, getString(R.string.alert_error), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(this, getString(R.string.alert_image), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array is ignored. The matching chooser reopens only when every
        // requested permission was granted, and a denial does nothing further.
        if (grantResults.isNotEmpty()) {
            if (FunctionUtil.checkAllRequestPermissionGrant(grantResults)) {
                when (requestCode) {
                    AppConstant.RC_CODE_PICKER -> {
                        pickImage()
                    }
                    AppConstant.RC_CAMERA -> {
                        captureImage()
                    }
                }
            }
        }
    }

    /**
     * Only delegates to the superclass. Camera and gallery results arrive through the registered
     * launchers, not here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
