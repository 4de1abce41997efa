/*
 * Shows one complaint to a staff user and lets staff with edit rights change its status, write a
 * remark and attach status pictures. init reads the "id" extra and has the view model load the
 * complaint, and the complains observer passes it to setData, which fills every section and
 * decides what is editable from checkAdminComplainEdit and the last status entry. Picked or
 * captured images go through setValueImage, which compresses each one, writes it to the cache
 * directory and adds an upload part and a base64 preview to the view model, shown by
 * FarmAddEditPictureAdapter. A chosen status arrives as a bus event in onChooseStatus, btn_save
 * sends the remark through adminManageStatusComplain, and success posts EventEditComplainSuccess
 * and shows the in-layout dialog. Audio playback state lives in two flags that are kept in step
 * with the play and pause icons.
 */
package com.lanvitix.android.dld.ui.complain.detail.staff

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerLauncher
import com.esafirm.imagepicker.features.cameraonly.CameraOnlyConfig
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.hwangjr.rxbus.annotation.Subscribe
import com.stfalcon.imageviewer.StfalconImageViewer
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.AppConstant
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.adapter.PictureAdapter
import com.lanvitix.android.dld.common.util.ExifUtil
import com.lanvitix.android.dld.common.util.FileUtil
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.InterceptMapFragment
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation
import com.lanvitix.android.dld.common.widget.SpacesItemDecoration
import com.lanvitix.android.dld.data.model.Complain
import com.lanvitix.android.dld.data.model.ProfileH
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseActivity
import com.lanvitix.android.dld.ui.complain.add.AddComplainPictureAdapter
import com.lanvitix.android.dld.ui.complain.detail.comment.CommentActivity
import com.lanvitix.android.dld.ui.form.farm.addedit.FarmAddEditPictureAdapter
import com.lanvitix.android.dld.ui.preview.video.VideoPreviewActivity
import kotlinx.android.synthetic.main.activity_detail_complain_staff.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Screen state is split between this activity (media paths, audio flags, picker launchers, the
 * picture adapter) and ComplainDetailStaffViewModel, which holds the status code, the upload parts
 * and the displayed image list.
 */
class ComplainDetailStaffActivity : BaseActivity() {

  private lateinit var mapFragment: InterceptMapFragment
  private var markerAdd: Marker? = null

  private val complainDetailStaffViewModel: ComplainDetailStaffViewModel by viewModel()
  private val commonRepository: CommonRepository by inject()

  lateinit var profile: ProfileH.Profile

  /**
   * Together with isPausingAudio this gives three states: idle (both false), playing (this true)
   * and paused (the other true). img_play's handler tests them in that order, and
   * onPlayingAudioComplete returns both to idle.
   */
  private var isPlayingAudio: Boolean = false // flag to check is playing?
  private var isPausingAudio: Boolean = false // flag to check is pausing?

  /**
   * Set only from a non-empty "id" extra. If the extra is missing it stays empty, and neither init
   * nor loadComplainById is called on the view model.
   */
  private var contentId: String = ""
  /**
   * Null until setData runs. It is then the toolbar title and the extra passed to CommentActivity,
   * so opening comments before the load finishes passes null.
   */
  var complainId: String? = null
  /**
   * Empty means the complaint has no video. setData sets both paths, and the video click and the
   * first audio play turn them into download URLs.
   */
  private var videoPath: String = ""
  private var audioPath: String = ""
  /**
   * Local copy of the notification checkbox. Each toggle also writes it into the view model.
   */
  private var isNotiCheck: Boolean = false

  // Launcher
  private var launcherPicker: ImagePickerLauncher? = null
  private var launcherCamera: ImagePickerLauncher? = null
  /**
   * Replaced with a new list in each launcher callback, so it only ever holds the latest pick
   * result.
   */
  private var images: ArrayList<Image> = arrayListOf()

  private val fileUtil: FileUtil by inject()
  private val exifUtil: ExifUtil by inject()

  /**
   * Marks the CommentActivity request so onActivityResult can pick out its result.
   */
  val AC_REQUEST_CODE = 2002

  var addComplainPictureAdapter: AddComplainPictureAdapter? = null
  /**
   * Null until initPicture first runs. The onSetValueImage observer and the delete callback
   * dereference it with !!, so they depend on initPicture having run.
   */
  var farmAddEditPictureAdapter: FarmAddEditPictureAdapter? = null


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_detail_complain_staff)


    // MultiImagePicker
    launcherCamera =
        registerImagePicker { result: List<Image> ->
          images = arrayListOf()
          for (item in result) images.add(item)

          if (images.isNotEmpty()) {
            setValueImage(images[0].uri)
          }
        }

    launcherPicker =
        registerImagePicker { result: List<Image> ->
          images = arrayListOf()
          for (item in result) images.add(item)

          if (images.isNotEmpty()) {
            for (i in images.indices) {
              setValueImage(images[i].uri)
            }
          }
        }

    // Runs after both launchers are registered, so no button wired up afterwards can launch a null
    // launcher.
    initActivity()
  }

  override fun init() {
    // Google map
    mapFragment = (supportFragmentManager.findFragmentById(R.id.map) as InterceptMapFragment)
    mapFragment.setListener(
        object : InterceptMapFragment.OnTouchListener {
          override fun onTouch() {
            scrollView.requestDisallowInterceptTouchEvent(true)
          }
        },
    )

    // Init
    val bundle: Bundle? = intent.extras

    // Both conditions must hold before anything loads. A missing or empty id leaves the screen
    // unfilled.
    bundle?.let {
      if (it.containsKey("id")) {
        if (!it.getString("id").isNullOrEmpty()) {
          contentId = it.getString("id")!!

          complainDetailStaffViewModel.init(contentId)

          // Load data
          complainDetailStaffViewModel.loadComplainById()
        }
      }
    }

    // checkAdminComplainEdit reads profile, so it must be set before the first complaint reaches
    // setData. A null userProfile throws here.
    profile = commonRepository.userProfile!!
  }

  override fun setObserver() {
    complainDetailStaffViewModel.loading.observe(this) {
      if (it) {
        progressBar.visibility = View.VISIBLE
      } else {
        progressBar.visibility = View.GONE
      }
    }
    // Messages come in three forms. A "Resource:" one is turned into a string resource through
    // FunctionUtil. For an "ONSTO" one, the text after the marker goes to the session timeout, so
    // "ONSTOxyz" passes "xyz". Anything else is shown as is.
    complainDetailStaffViewModel.alertMessage.observe(this) {
      if (it.contains("Resource:")) {
        Toast.makeText(this, getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
      } else if (it.contains("ONSTO")) {
        appUtil.sessionTimeOut(this, it.substringAfter("ONSTO"))
      } else {
        Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
      }
    }
    complainDetailStaffViewModel.complains.observe(this) {
      setData(it)
    }

    // The bus event carries the updated complaint. The dialog's close button then finishes the
    // activity.
    complainDetailStaffViewModel.onComplainSuccess.observe(this) {
      bus.post(EventEditComplainSuccess(it))

      showMyDialog(
          resources.getString(R.string.alert),
          resources.getString(R.string.complain_status_update_success),
      )
    }

    // Only a true value acts. It puts the icons, enabled flags and both audio flags into the same
    // idle state that a stop tap produces.
    complainDetailStaffViewModel.onPlayingAudioComplete.observe(this) {
      if (it) {
        img_pause.setImageResource(R.mipmap.voice_pause)
        img_play.setImageResource(R.mipmap.voice_play2_ac)
        img_pause.isEnabled = false
        img_play.isEnabled = true
        isPlayingAudio = false
        isPausingAudio = false
      }
    }

    complainDetailStaffViewModel.countTimer.observe(this) {
      txt_audio_time.text = it
    }

    // "success" redraws the grid from the view model's imageArrayList. Values other than the three
    // listed are ignored.
    complainDetailStaffViewModel.onSetValueImage.observe(this) {
      when (it) {
        "success" -> {
          farmAddEditPictureAdapter!!.updateData(complainDetailStaffViewModel.imageArrayList)
        }
        "image_error" -> {
          Toast.makeText(this, getString(R.string.alert_image), Toast.LENGTH_SHORT).show()
        }
        "error" -> {
          Toast.makeText(this, getString(R.string.alert_error), Toast.LENGTH_SHORT).show()
        }
      }
    }
  }

  override fun setViewListener() {
    // Does nothing when there is no video. Otherwise the player gets the download URL with mode
    // "online".
    llvideo.setOnClickListener {
      if (videoPath.isNotEmpty()) {
        val intent: Intent = Intent(this, VideoPreviewActivity::class.java)
        intent.putExtra("filePath", appUtil.getDownloadUrl(videoPath))
        intent.putExtra("mode", "online")
        startActivity(intent)
      }
    }

    img_play.setOnClickListener {
      // Stop when playing, resume when paused, otherwise start playing audio
      if (isPlayingAudio) {
        complainDetailStaffViewModel.stopAudio()

        img_pause.setImageResource(R.mipmap.voice_pause)
        img_play.setImageResource(R.mipmap.voice_play2_ac)
        img_pause.isEnabled = false
        img_play.isEnabled = true

        this.isPlayingAudio = false
        this.isPausingAudio = false
      } else if (isPausingAudio) {
        complainDetailStaffViewModel.resumeAudio()

        img_pause.setImageResource(R.mipmap.voice_pause_ac)
        img_play.setImageResource(R.mipmap.voice_stop_ac)
        img_pause.isEnabled = true
        img_play.isEnabled = true

        this.isPlayingAudio = true
        this.isPausingAudio = false
      } else {
        // The first play streams from the download URL of audioPath, and the play icon turns into
        // a stop icon.
        complainDetailStaffViewModel.playingAudio(appUtil.getDownloadUrl(audioPath))
        img_play.setImageResource(R.mipmap.voice_stop_ac)
        img_pause.setImageResource(R.mipmap.voice_pause_ac)
        img_pause.isEnabled = true
        img_play.isEnabled = true
        this.isPlayingAudio = true
        this.isPausingAudio = false
      }
    }

    // Pause is only enabled while playing. After a pause, the next play tap takes the resume
    // branch because isPausingAudio is true.
    img_pause.setOnClickListener {
      // Pause playing audio
      complainDetailStaffViewModel.pauseAudio()

      img_pause.setImageResource(R.mipmap.voice_pause)
      img_play.setImageResource(R.mipmap.voice_play2_ac)
      img_pause.isEnabled = false
      img_play.isEnabled = true
      this.isPlayingAudio = false
      this.isPausingAudio = true
    }
    // The chosen status does not come back through this call. The dialog fragment's
    // EventComplainStatus is received by onChooseStatus.
    btn_status.setOnClickListener {
      val data: String = resources.getString(R.string.inbox_status_hint)
      val dialogFragment = ComplainStatusDialogFragment.newInstance(data)
      dialogFragment.show(supportFragmentManager, "")
    }
    btn_add_pic_lib.setOnClickListener {
      // The picker needs read, write and camera permissions together. If any is missing, all three
      // are requested with RC_CODE_PICKER, and onRequestPermissionsResult opens the picker once
      // every one is granted.
      if (appUtil.isPermitted(Manifest.permission.READ_EXTERNAL_STORAGE) && appUtil.isPermitted(
              Manifest.permission.WRITE_EXTERNAL_STORAGE,
          ) && appUtil.isPermitted(Manifest.permission.CAMERA)
      ) {
        pickImage()
      } else {
        requestPermissions(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
            ),
            AppConstant.RC_CODE_PICKER,
        )
      }
    }
    btn_add_pic_cam.setOnClickListener {
      // ตรวจสอบ permission
      if (appUtil.isPermitted(Manifest.permission.CAMERA) && appUtil.isPermitted(
              Manifest.permission.WRITE_EXTERNAL_STORAGE,
          )
      ) {
        // ตรวจสอบถ้ามี imageParts หลังการเลือกสถานะ
        if (complainDetailStaffViewModel.imageParts.isEmpty() && complainDetailStaffViewModel.imageArrayList.isNotEmpty()) {
          // This asks only when the grid list has entries but there are no upload parts. "Yes"
          // clears both lists, rebuilds the grid through initPicture and then captures if there is
          // still room. "No" leaves everything as it was.
          AlertDialog.Builder(this)
              .setTitle(resources.getString(R.string.alert_warning))
              .setMessage(resources.getString(R.string.alert_add_image_status))
              .setPositiveButton(resources.getString(R.string.yes)) { dialog: DialogInterface?, which: Int ->
                complainDetailStaffViewModel.imageParts.clear()
                complainDetailStaffViewModel.imageArrayList.clear()
                initPicture()
                // A count of 0 from countPickLimit means no free picture slot is left, so a hint
                // is shown instead of opening the camera.
                if (complainDetailStaffViewModel.countPickLimit() != 0) {
                  captureImage()
                } else {
                  Toast.makeText(this, getString(R.string.ac_picture_hint2), Toast.LENGTH_SHORT)
                      .show()
                }
              }
              .setNegativeButton(resources.getString(R.string.no), null)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .show()
        } else {
          if (complainDetailStaffViewModel.countPickLimit() != 0) {
            captureImage()
          } else {
            Toast.makeText(this, getString(R.string.ac_picture_hint2), Toast.LENGTH_SHORT).show()
          }
        }
      } else {
        requestPermissions(
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            AppConstant.RC_CAMERA,
        )
      }
    }
    btn_check_noti.setOnClickListener {
      if (isNotiCheck) {
        // Uncheck
        img_check_noti.setImageResource(R.mipmap.check_gn)
        isNotiCheck = false
      } else {
        // Checked
        img_check_noti.setImageResource(R.mipmap.checked_gn)
        isNotiCheck = true
      }

      // Mirrors the choice into the view model, so the view model always holds the current
      // checkbox state.
      complainDetailStaffViewModel.isNotiCheck = isNotiCheck
    }
    btn_close.setOnClickListener {
      // Also used by the success dialog, so closing it leaves the screen whatever the outcome.
      dialog.visibility = View.GONE
      finish()
    }
    btn_comment.setOnClickListener {
      val intent: Intent = Intent(this, CommentActivity::class.java)
      // The comment screen's result comes back to onActivityResult under AC_REQUEST_CODE.
      intent.putExtra("complainId", complainId)
      startActivityForResult(intent, AC_REQUEST_CODE)
    }
    btn_save.setOnClickListener {
      // Only the remark is passed here. The status code was already stored in the view model by
      // setData or onChooseStatus, and the notification flag by the checkbox handler.
      complainDetailStaffViewModel.adminManageStatusComplain(txt_remark.text.toString())
    }
  }

  private fun showHideRemarkLayout() {
    // Status codes "2" and "3" are the ones that show the remark area. Any other status hides it
    // and drops added pictures.
    if (complainDetailStaffViewModel.statusCode == "2" || complainDetailStaffViewModel.statusCode == "3") {
      llremark.visibility = View.VISIBLE
    } else {
      llremark.visibility = View.GONE

      // เพื่อล้างข้อมูลที่ไม่ใช้
      if (!complainDetailStaffViewModel.isNoImage()) {
        // Walks from the last index down to 0, so that if a deletion removes its entry, the lower
        // indices still to visit keep their positions. "empty" entries are skipped. For [a, b,
        // "empty"], index 2 is skipped, then b is deleted, then a.
        for (i in complainDetailStaffViewModel.imageArrayList.size - 1 downTo 0) {
          val item = complainDetailStaffViewModel.imageArrayList[i]
          if (item != "empty") complainDetailStaffViewModel.onDeleteImage(i, item)
        }
      }
    }
  }

  @Subscribe
  fun onChooseStatus(event: ComplainStatusDialogFragment.EventComplainStatus) {
    complainDetailStaffViewModel.statusCode = event.categoryCode
    txt_status.text = event.categoryName

    showHideRemarkLayout()
  }

  private fun showMyDialog(title: String, message: String) {
    // dialog is a view inside this layout, not a system dialog. Showing it only changes its
    // visibility.
    txt_dia_title.text = title
    txt_dia_message.text = message
    dialog.visibility = View.VISIBLE
  }

  private fun setData(content: Complain) {
    complainId = content.complainId
    txt_toolbar_title.text = complainId

    // ตรวจสอบสิทธ์
    val isHasPermission = checkAdminComplainEdit(content)
    // Without edit rights, status, remark and picture controls are turned off. The status picture
    // block is hidden only when the last status has a non-null, empty picture list; a null list
    // leaves it as the layout has it.
    if (!isHasPermission) {
      btn_status.isEnabled = false
      txt_remark.isFocusable = false
      btn_add_pic_cam.visibility = View.GONE
      btn_add_pic_lib.visibility = View.GONE
      linear_admin.visibility = View.GONE
      val statusComplain = content.statusComplains?.lastOrNull()
      if (statusComplain?.picturesPath?.isEmpty() == true) {
        relative_imageStatus.visibility = View.GONE
      }
    }
    // หัวข้อเรื่อง
    // เพิ่ม authen ยืนยืนตัวตน
    if (!content.categoryProfile.isNullOrEmpty()) {
      // ถ้าเป็น authen
      txt_title.text =
          "${getCategory(content.title)} ${content.categoryProfile?.first()}"
    } else {
      txt_title.text = getCategory(content.title)
    }

    // A private complaint hides the whole complainer block.
    if (content.flgPrivate) {
      linear_complainer.visibility = View.GONE
    } else {
      linear_complainer.visibility = View.VISIBLE
      if (content.authorProfile != null) {
        txt_complainer_name.text =
            "${content.authorProfile!!.firstName} ${content.authorProfile!!.lastName}"
        txt_complainer_tel.text = content.authorProfile!!.phoneNumber ?: "-"
        // Makes link spans in the phone text clickable.
        txt_complainer_tel.movementMethod = LinkMovementMethod.getInstance()
        var address: String? = content.authorProfile!!.addressNo
        if (address == null) {
          address = " ${content.authorProfile!!.subDistrictName}"
          if (address == null) {
            address = " ${content.authorProfile!!.districtName}"
            if (address == null) {
              address = " ${content.authorProfile!!.provinceName}"
              if (address == null) {
                address = ""
              }
            }
          }
        }

        txt_complainer_address.text = address
      }
    }

    // รายละเอียดเรื่อง
    if (content.description != null) {
      // API 24 and later use the FROM_HTML_MODE_LEGACY overload; older versions use the
      // one-argument call. Linkify then also turns plain web addresses in the text into links.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
        txt_detail.text =
            Html.fromHtml(content.description!!, Html.FROM_HTML_MODE_LEGACY)
      } else {
        txt_detail.text = Html.fromHtml(content.description)
      }

      Linkify.addLinks(txt_detail, Linkify.WEB_URLS)
    }

    // วันที่แจ้งเรื่อง
    if (content.createDate != null) {
      txt_date.text =
          FunctionUtil.getDateThaiFromFormat(content.createDate!!, "yyyy-MM-dd'T'HH:mm:ss.SSSXX")
    }

    var lat: String = ""
    var lon: String = ""
    // Coordinates are shortened to 4 decimals for display only, so "13.756331" shows as "13.7563".
    // If parsing throws, both stay blank and the map section is hidden.
    try {
      lat = String.format("%.4f", content.latitude?.toDouble())
      lon = String.format("%.4f", content.longitude?.toDouble())
    } catch (ex: Exception) {
      ex.printStackTrace()
    }

    if (lat.isNotBlank()) {
      if (lon.isNotBlank()) {
        ll_map.visibility = View.VISIBLE
        val latLng = "$lat,$lon"
        txt_lat_lng.text = latLng

        // Google map
        mapFragment.getMapAsync { googleMap -> setMap(googleMap, content) }
      } else {
        ll_map.visibility = View.GONE
      }
    } else {
      ll_map.visibility = View.GONE
    }

    // ข้อมูลพื้นที่
    txt_place.text = content.placeName ?: "-"
    txt_province.text = content.provinceName ?: "-"
    txt_district.text = content.districtName ?: "-"

    val imageList = arrayListOf<String>()
    var coverImage: String? = null
    // A copy, so that the same complain delivered again still has all its pictures.
    val pictures = content.picturesPath?.let { ArrayList(it) }

    // The first path becomes the cover, and imageList keeps every path with that one first.
    // removeAt(0) changes the copy pictures, so the grid adapter below gets the list
    // without the cover while imageList still has it.
    if (pictures?.isNotEmpty() == true) {
      llimage.visibility = View.VISIBLE
      coverImage = pictures[0]
      pictures.let {
        imageList.add(it[0])
        it.removeAt(0)
        imageList.addAll(it)
      }
    } else {
      llimage.visibility = View.GONE
    }
    // หน้าปก
    if (!coverImage.isNullOrEmpty()) {
      // The cover is loaded through the size-limiting transformation. onResourceReady rescales
      // img_cover to its width, and returning false from both callbacks lets Glide still put the
      // result or placeholder into the view.
      Glide.with(this).load(appUtil.getDownloadUrl(coverImage))
          .transform(LimitSizeTransformation(AppConfig.PICTURE_LARGE_LIMIT, AppConfig.PICTURE_LARGE_LIMIT))
          .placeholder(R.mipmap.defualt_news)
          .listener(
              object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean,
                ): Boolean {
                  return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                  screenUtils.scaleImageFitWidth(
                      img_cover,
                      0,
                  )

                  return false
                }
              },
          ).into(img_cover)
    } else {
      img_cover.visibility = View.GONE
    }
    img_cover.setOnClickListener {
      // The full-screen viewer gets imageList with the cover first and starts at position 0. Each
      // page loads its own download URL.
      StfalconImageViewer.Builder(
          this,
          imageList,
      ) { imageView: ImageView, image: String ->
        Glide.with(this).load(appUtil.getDownloadUrl(image))
            .into(imageView)
      }.withStartPosition(0)
          .show()
    }

    // รูปภาพ
    if (pictures?.isNotEmpty() == true) {
      // Three-column grid of the pictures after the cover. imageList is passed as the second list,
      // so the adapter has both the grid list and the full list.
      recyclerView_image.apply {
        layoutManager = GridLayoutManager(this.context, 3)
        addItemDecoration(
            SpacesItemDecoration(
                this.resources.getDimensionPixelSize(
                    R.dimen.spacing_g,
                ),
            ),
        )
        adapter =
            PictureAdapter(
                pictures,
                imageList,
                screenUtils,
                appUtil,
            )
      }
    }
    // วีดีโอ
    if (content.videoPath.isNullOrEmpty()) {
      llvideo_container.visibility = View.GONE
      llvideo.visibility = View.GONE
      videoPath = ""
    } else {
      llvideo_container.visibility = View.VISIBLE
      llvideo.visibility = View.VISIBLE
      videoPath = content.videoPath!!
      // The video is shown as a size-limited Glide thumbnail that skips Glide's memory cache.
      Glide.with(this)
          .load(appUtil.getDownloadUrl(videoPath))
          .skipMemoryCache(true)
          .transform(LimitSizeTransformation(AppConfig.PICTURE_LARGE_LIMIT, AppConfig.PICTURE_LARGE_LIMIT))
          .into(img_video)
    }

    // เสียง
    if (content.audioPath.isNullOrEmpty()) {
      llaudio.visibility = View.GONE
      audioPath = ""
    } else {
      llaudio.visibility = View.VISIBLE
      audioPath = content.audioPath!!
    }

    // วันที่สถานะใหม่
    txt_statusDate.text =
        if (content.statusComplains?.lastOrNull()?.updateDate != null) FunctionUtil.getDateThaiAndTimeFromFormat(
            content.statusComplains?.last()!!.updateDate!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSSXX",
        ) else null

    // The numeric status code of the last entry picks the label and the string code kept in the
    // view model. The string code is what showHideRemarkLayout and the checks below compare
    // against.
    when (content.statusComplains?.lastOrNull()?.statusCode) {

      0 -> {
        txt_status.text = resources.getString(R.string.comp_st_status1)
        complainDetailStaffViewModel.statusCode = "0"
      }
      1 -> {
        txt_status.text = resources.getString(R.string.comp_st_status2)
        complainDetailStaffViewModel.statusCode = "1"
      }
      2 -> {
        txt_status.text = resources.getString(R.string.comp_st_status3)
        complainDetailStaffViewModel.statusCode = "2"
      }
      3 -> {
        txt_status.text = resources.getString(R.string.comp_st_status4)
        complainDetailStaffViewModel.statusCode = "3"
      }
      else ->
          {
            txt_status.text = resources.getString(R.string.comp_st_status1)
            complainDetailStaffViewModel.statusCode = "1"
          }
    }
    // หมายเหตุ
    txt_remark.setText(content.statusComplains?.lastOrNull()?.remark ?: "-")
    // Statuses "2" and "3" make the screen read-only: the remark is shown but disabled, status
    // change and library picking are turned off, and any pictures of the last status are listed in
    // place of the add-picture grid.
    if (complainDetailStaffViewModel.statusCode == "2" || complainDetailStaffViewModel.statusCode == "3") {
      llremark.visibility = View.VISIBLE
      relative_imageStatus.visibility = View.GONE
      btn_save.visibility = View.GONE
      llnoti.visibility = View.GONE
      val statusComplain = content.statusComplains?.lastOrNull()?.picturesPath
      if (!statusComplain.isNullOrEmpty()) {
        recyclerView_imageStatus.visibility = View.VISIBLE
        recyclerView_imageStatus.apply {
          layoutManager = GridLayoutManager(this.context, 3)
          addItemDecoration(
              SpacesItemDecoration(
                  this.resources.getDimensionPixelSize(
                      R.dimen.spacing_g,
                  ),
              ),
          )
          adapter =
              PictureAdapter(
                  content.statusComplains?.last()!!.picturesPath!!,
                  content.statusComplains?.last()!!.picturesPath!!,
                  screenUtils,
                  appUtil,
              )
        }
      } else {
        recyclerView_imageStatus.visibility = View.GONE
      }
      btn_status.isEnabled = false
      txt_status.setTextColor(ContextCompat.getColor(this, R.color.txt_grey))
      txt_status.setCompoundDrawables(null, null, null, null)
      btn_add_pic_lib.visibility = View.GONE
      txt_remark.isEnabled = false
    } else {
      llremark.visibility = View.GONE
      // Staff without edit permission keep what the permission check above hid and disabled.
      if (isHasPermission) relative_imageStatus.visibility = View.VISIBLE
      btn_save.visibility = if (isHasPermission) View.VISIBLE else View.GONE
      llnoti.visibility = View.VISIBLE
      recyclerView_imageStatus.visibility = View.GONE
      btn_status.isEnabled = isHasPermission
      txt_status.setTextColor(ContextCompat.getColor(this, R.color.txt_black))
      btn_add_pic_lib.visibility = if (isHasPermission) View.VISIBLE else View.GONE
      txt_remark.isEnabled = true
    }
    // จำนวนความคิดเห็น
    if (content.comment != 0) {
      txt_btnComment.text =
          "(${content.comment}) ${resources.getString(R.string.comment2)}"
    }
  }

  /**
   * Maps category codes "1" to "4" to their strings. Any other code, including null, gives an
   * empty string.
   */
  fun getCategory(code: String?): String {
    when (code) {
      "1" -> {
        return resources.getString(R.string.complain_cate1)
      }
      "2" -> {
        return resources.getString(R.string.complain_cate2)
      }
      "3" -> {
        return resources.getString(R.string.complain_cate3)
      }
      "4" -> {
        return resources.getString(R.string.complain_cate4)
      }
    }
    return ""
  }

  /**
   * Only the first role the profile holds, in the order ICT admin, super admin, zone, province,
   * institution, decides the result, because the checks are chained with else-if. For example, a
   * super admin whose complaint has superAdminRole false gets false even if a zone would match.
   * For zone ["Z1", "Z2"] and adminZoneRole containing "Z2", the loop sets true.
   */
  fun checkAdminComplainEdit(complain: Complain): Boolean {
    var isHasPermission = false
    if (profile.adminIct) {
      // ปสฝท admin ไอซีที ให้แก้ไขได้ทุกเรื่อง
      isHasPermission = true
    } else if (profile.superAdmin) {
      // ปสทบ superadmin
      if (complain.editRole?.superAdminRole == true) {
        isHasPermission = true
      }
    } else if (!profile.adminZone.isNullOrEmpty()) {
      // ปจส.
      if (!complain.editRole?.adminZoneRole.isNullOrEmpty()) {
        for (zone in profile.adminZone!!) {
          if (complain.editRole?.adminZoneRole?.contains(zone) == true) {
            isHasPermission = true
          }
        }
      }
    } else if (!profile.adminProvince.isNullOrEmpty()) {
      // ปสจ.
      if (!complain.editRole?.adminProvinceRole.isNullOrEmpty()) {
        for (prov in profile.adminProvince!!) {
          if (complain.editRole?.adminProvinceRole?.contains(prov) == true) {
            isHasPermission = true
          }
        }
      }
    } else if (!profile.adminInstitution.isNullOrEmpty()) {
      // ปสถ.
      if (!complain.editRole?.institutionRole.isNullOrEmpty()) {
        for (insti in profile.adminInstitution!!) {
          if (complain.editRole?.institutionRole?.contains(insti) == true) {
            isHasPermission = true
          }
        }
      }
    }
    return isHasPermission
  }

  private fun setMap(googleMap: GoogleMap, content: Complain) {
    // Removes any earlier marker first. Non-numeric coordinates throw inside the try, so no marker
    // is added and the exception is only printed. When both are present, the camera moves to the
    // point at zoom 16.
    try {
      // remove old point
      markerAdd?.remove()
      val lat: String = content.latitude ?: ""
      val lon: String = content.longitude ?: ""
      if (lat.isNotEmpty() && lon.isNotEmpty()) {
        val zoom = 16f
        val latLng = LatLng(lat.toDouble(), lon.toDouble())
        val markerOptionsAdd = MarkerOptions().position(latLng)
        googleMap.addMarker(markerOptionsAdd)
        val region = CameraUpdateFactory.newLatLngZoom(latLng, zoom)
        googleMap.animateCamera(region)
      }
    } catch (ex: Exception) {
      ex.printStackTrace()
    }
  }

  /**
   * Fills the list's row first, then binds a new adapter to the view model's imageArrayList. This
   * replaces whatever adapter recyclerView_imageStatus had and makes the grid visible.
   */
  private fun initPicture() {
    complainDetailStaffViewModel.autoFillImageListRow()

    farmAddEditPictureAdapter =
        FarmAddEditPictureAdapter(
            complainDetailStaffViewModel.imageArrayList,
            appUtil,
        ) { position, item ->
          // onDeleteImage
          complainDetailStaffViewModel.onDeleteImage(
              position,
              item,
          )

          farmAddEditPictureAdapter!!.updateData(complainDetailStaffViewModel.imageArrayList)
        }

    recyclerView_imageStatus.apply {
      visibility = View.VISIBLE
      layoutManager = GridLayoutManager(this.context, 3)
      adapter = farmAddEditPictureAdapter
    }
  }

  private fun captureImage() {
    // Uses a camera-only config. The camera launcher's callback passes only the first image on.
    launcherCamera!!.launch(CameraOnlyConfig())
  }

  private fun pickImage() {
    // The picker limit is the number of free slots from countPickLimit, and the picker also offers
    // the camera.
    val count = complainDetailStaffViewModel.countPickLimit()
    val config =
        ImagePickerConfig {
          this.limit = count
          this.isShowCamera = true
        }
    launcherPicker!!.launch(config)
  }

  /**
   * Turns a picked image into an upload part plus a base64 preview. A path such as
   * "/storage/x/IMG_1.jpg" gives the name "IMG_1.jpg"; an empty path gives "<nanoTime>.jpg".
   */
  fun setValueImage(uri: Uri) {
    // Get image path
    val path = fileUtil.getLegacyPath(uri) ?: ""
    // Get image file name
    val fileName = path.substringAfterLast("/").ifEmpty { "${System.nanoTime()}.jpg" }
    try {
      // Get image bitmap
      val bitmapBuffer = fileUtil.getBitmapFromUri(uri)

      // Resize
      if (bitmapBuffer != null) {
        // The bitmap is first rotated by its EXIF data, then passed to scaleBitmap with 1600 and
        // 1200. The same JPEG bytes feed both the base64 preview and the cache file.
        val bitmap = exifUtil.rotateBitmapByUri(uri, bitmapBuffer)
        val resized =
            FunctionUtil.scaleBitmap(
                bitmap,
                1600,
                1200,
            )

          val stream = ByteArrayOutputStream()
          // Compress with JPEG quality 75
          resized.compress(Bitmap.CompressFormat.JPEG, 75, stream)
          val byte = stream.toByteArray()
          // Base64 of compressed image
          val base64Image = Base64.encodeToString(byte, Base64.NO_WRAP)
          try {
            // Create new file of new compressed image
            val file = File(this.cacheDir, fileName)

            file.createNewFile()

            val fos = FileOutputStream(file)
            fos.write(byte)
            fos.flush()
            fos.close()

            val requestFile = file.asRequestBody("*/*".toMediaTypeOrNull())

            // Add multipart part for upload
            complainDetailStaffViewModel.imageParts.add(
                MultipartBody.Part.createFormData(
                    "picturePath",
                    file.name,
                    requestFile,
                ),
            )

            // Add base64 for display
            if (farmAddEditPictureAdapter == null) initPicture()
            // The adapter is created just above when missing, so the updateData call below has an
            // adapter to update.
            complainDetailStaffViewModel.addReplaceImageList(
                base64Image,
            )

            // Auto fill image list row
            complainDetailStaffViewModel.autoFillImageListRow()

            farmAddEditPictureAdapter!!.updateData(complainDetailStaffViewModel.imageArrayList)
          } catch (e: IOException) {
            // A write failure is only printed, so that image gets neither an upload part nor a
            // preview.
            e.printStackTrace()
          }
      } else {
        // A null bitmap shows the general error toast. Any exception thrown outside the inner try
        // shows the image error toast instead.
        Toast.makeText(this, getString(R.string.alert_error), Toast.LENGTH_SHORT).show()
      }
    } catch (e: Exception) {
      Toast.makeText(this, getString(R.string.alert_image), Toast.LENGTH_SHORT).show()
    }
  }

  override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<out String>,
      grantResults: IntArray,
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    // An empty grantResults means the request was cancelled, so nothing runs. Only RC_CODE_PICKER,
    // from the library button, goes on to open the picker after a grant.
    if (grantResults.isNotEmpty()) {
      if (FunctionUtil.checkAllRequestPermissionGrant(grantResults)) {
        when (requestCode) {
          AppConstant.RC_CODE_PICKER
          -> {
            pickImage()
          }
        }
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The comment screen returns "totalComment". A missing value reads as 0 and leaves the label
    // unchanged; any other count is written into the button text.
    if (requestCode == AC_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        // อัพเดทจำนวนความเห็น
        val commentTotal = data?.getIntExtra("totalComment", 0)
        if (commentTotal != 0) {
          txt_btnComment.text =
              "($commentTotal) ${resources.getString(R.string.comment2)}"
        }
      }
    }
  }

  /**
   * Posted on the bus with the updated complaint after a status change succeeds. As an inner
   * class, each instance also holds a reference to this activity.
   */
  inner class EventEditComplainSuccess(val complain: Complain)
}
