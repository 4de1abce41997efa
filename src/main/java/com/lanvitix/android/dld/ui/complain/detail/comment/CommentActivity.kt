/*
 * Shows the comments of one complaint in a paged list and lets the user post a new comment with
 * pictures attached. The complaint id from the intent goes into the view model. The view model's
 * loading, alert, update-signal and success streams then drive the progress overlay, the toasts,
 * the list and the reset of the input. Each newly picked image is compressed to JPEG and written
 * to the cache directory. It is then stored in the view model twice, as a multipart part and as a
 * Base64 string, and a successful post clears both lists. An "init" signal builds a new adapter
 * and scroll listener, and an "update" signal hands the new comments to the adapter built by the
 * last "init".
 */
package com.lanvitix.android.dld.ui.complain.detail.comment

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerLauncher
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import com.lanvitix.android.dld.AppConstant
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.ExifUtil
import com.lanvitix.android.dld.common.util.FileUtil
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.CustomSwipeToRefresh
import com.lanvitix.android.dld.common.widget.EndlessRecyclerOnScrollListener
import com.lanvitix.android.dld.common.widget.FrameLayoutDisable
import com.lanvitix.android.dld.common.widget.MyEditNoHTextView
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.data.model.Comment
import com.lanvitix.android.dld.ui.BaseActivity

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class CommentActivity : BaseActivity() {

    /**
     * Built by initList on each "init" signal and set back to null by reload.
     */
    var commentAdapter: CommentAdapter? = null
    private var launcherPicker: ImagePickerLauncher? = null
    /**
     * Holds the view model's total as of the last "init" signal and is returned to the caller as
     * the "totalComment" result extra.
     */
    var totalComment = 0
    val commentViewModel: CommentViewModel by viewModel()

    private val fileUtil: FileUtil by inject()
    private val exifUtil: ExifUtil by inject()

    /**
     * Holds the current picker selection. It is passed back to the picker as selectedImages and
     * compared by uri against each new result.
     */
    private var images = arrayListOf<Image>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)

        // The picker launcher has to be registered here in onCreate, because activity-result
        // launchers cannot be registered once the activity is started. Each newly picked image in
        // the result goes through setValueImage and adds one upload part; the earlier selection,
        // handed back with it, already has its parts.
        launcherPicker = registerImagePicker { results: List<Image> ->
            val picked = images
            // The old list is kept in picked before it is replaced. For example, with A and B
            // already picked, a result of A, B and C sends only C through setValueImage.
            images = ArrayList(results)
            if (images.isNotEmpty()) {
                for (i in images.indices) {
                    if (picked.none { it.uri == images[i].uri }) setValueImage(images[i].uri)
                }
            }
        }

        initActivity()
        findViewById<MyNoHLTextView>(R.id.txt_toolbar_title).setText(resources.getString(R.string.comment2))
    }

    override fun init() {
        // If the extra is absent, calling toString on the null String? gives the text "null"
        // instead of throwing.
        commentViewModel.complainId = intent.getStringExtra("complainId").toString()
        commentViewModel.reload()
    }

    override fun setObserver() {
        commentViewModel.loading.observe(this) {
            if (it) {
                findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.GONE
            }
        }

        commentViewModel.alertMessage.observe(this) {
            // The checks run in order, so a message containing both "Resource:" and "ONSTO" takes
            // the resource branch. For the "ONSTO" case, only the text after the marker reaches
            // sessionTimeOut.
            if (it.contains("Resource:")) {
                Toast.makeText(this, getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
            } else if (it.contains("ONSTO")) {
                appUtil.sessionTimeOut(this, it.substringAfter("ONSTO"))
            } else {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        }

        commentViewModel.updateData.observe(this) {
            when (it) {
                "update" -> {
                    findViewById<RecyclerView>(R.id.recyclerView_comment).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.dummy).visibility = View.GONE
                    commentAdapter!!.updateData(commentViewModel.comments)
                }
                "init" -> {
                    findViewById<RecyclerView>(R.id.recyclerView_comment).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.dummy).visibility = View.GONE
                    initList(commentViewModel.comments)
                    // The result is set again on every "init" signal, so the caller receives the
                    // count from the latest reload when this activity finishes.
                    totalComment = commentViewModel.total
                    val returnIntent = Intent()
                    returnIntent.putExtra("totalComment", totalComment)
                    setResult(RESULT_OK, returnIntent)
                }
                "none" -> {
                    // "none" hides the list and shows the dummy placeholder layout.
                    findViewById<RecyclerView>(R.id.recyclerView_comment).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.dummy).visibility = View.VISIBLE
                }
            }
        }

        commentViewModel.onCommentSuccess.observe(this) {
            if (it) {
                findViewById<MyEditNoHTextView>(R.id.edit_comment).text?.clear()
                // The image lists and the picker's selection are cleared so the next comment does
                // not upload the same pictures again.
                commentViewModel.imageArrayList.clear()
                commentViewModel.imageParts.clear()
                images.clear()
                reload()
            }
        }
    }

    override fun setViewListener() {
        findViewById<CustomSwipeToRefresh>(R.id.swipe_container).setOnRefreshListener {
            // The swipe spinner is stopped at once, and the loading observer's overlay shows the
            // progress instead.
            findViewById<CustomSwipeToRefresh>(R.id.swipe_container).isRefreshing = false
            reload()
        }

        findViewById<ImageView>(R.id.btn_image).setOnClickListener {
            // If any one of the three permissions is missing, all three are requested under
            // RC_CODE_PICKER. The picker then opens from onRequestPermissionsResult once every
            // permission is granted.
            if (!appUtil.isPermitted(READ_EXTERNAL_STORAGE) || !appUtil.isPermitted(WRITE_EXTERNAL_STORAGE) || !appUtil.isPermitted(CAMERA)) {
                requestPermissions(
                    arrayOf(
                        CAMERA,
                        READ_EXTERNAL_STORAGE,
                        WRITE_EXTERNAL_STORAGE
                    ), AppConstant.RC_CODE_PICKER
                )
            } else {
                // A limit of zero means no more pictures may be added, so only the hint toast is
                // shown.
                if (commentViewModel.countPickLimit() != 0) {
                    pickImage()
                } else {
                    Toast.makeText(this, getString(R.string.ac_picture_hint), Toast.LENGTH_SHORT).show()
                }
            }
        }

        findViewById<MyNoHLTextView>(R.id.btn_comment).setOnClickListener {
            commentViewModel.postComment(findViewById<MyEditNoHTextView>(R.id.edit_comment).text.toString())
        }
    }

    fun reload() {
        // Removes the list's views and drops the adapter, so the next "init" signal builds a fresh
        // one through initList.
        findViewById<RecyclerView>(R.id.recyclerView_comment).removeAllViews()
        commentAdapter = null
        commentViewModel.reload()
    }

    fun initList(comments: ArrayList<Comment>) {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_comment)
        val linearLayoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager

        commentAdapter = CommentAdapter(comments, appUtil, screenUtils)
        recyclerView.adapter = commentAdapter
        findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.GONE

        // The listener of the list before this reload goes, so only one asks for more.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            override fun onLoadMore(current_page: Int) {
                // More comments are requested only when the listener's page is past the view
                // model's currentPage. For example, page 2 loads when currentPage is 1, and a page
                // at or below currentPage triggers nothing.
                if (current_page > commentViewModel.currentPage) {
                    commentViewModel.loadMore()
                    findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.GONE
                }
            }
        })
    }

    private fun pickImage() {
        val countPickLimit = commentViewModel.countPickLimit()
        val config = ImagePickerConfig {
            // The picker's limit is the view model's remaining count, and the current selection is
            // shown already checked.
            limit = countPickLimit
            isShowCamera = true
            selectedImages = images
        }
        launcherPicker!!.launch(config)
    }

    fun setValueImage(uri: Uri) {
        val path = fileUtil.getLegacyPath(uri).orEmpty()
        // The cache file takes the last path segment as its name, for example "IMG_1.jpg" from
        // "/storage/x/IMG_1.jpg". Without a legacy path, a nanoTime-based ".jpg" name is used
        // instead.
        val filename = path.substringAfterLast("/").ifEmpty { "${System.nanoTime()}.jpg" }

        try {
            val bitmap = fileUtil.getBitmapFromUri(uri)
            if (bitmap != null) {
                // The bitmap passes through exifUtil's rotation step and then
                // FunctionUtil.scaleBitmap with 1600 and 1200 before it is compressed at JPEG
                // quality 75.
                val rotated = exifUtil.rotateBitmapByUri(uri, bitmap)
                val resized = FunctionUtil.scaleBitmap(rotated, 1600, 1200)
                val baos = ByteArrayOutputStream()
                resized.compress(Bitmap.CompressFormat.JPEG, 75, baos)
                val imageBytes = baos.toByteArray()
                // The same compressed bytes serve both lists: Base64 without line breaks goes to
                // the view model's image list, and the raw bytes go into the cached file behind
                // the multipart part.
                val encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP)

                try {
                    // If a file with this name already exists, createNewFile leaves it in place,
                    // and the FileOutputStream below overwrites its contents.
                    val file = File(this.cacheDir, filename).also {
                        it.createNewFile()
                    }

                    val fos = FileOutputStream(file)
                    fos.write(imageBytes)
                    fos.flush()
                    fos.close()

                    val reqFile = file.asRequestBody("*/*".toMediaTypeOrNull())
                    commentViewModel.imageParts.add(
                        MultipartBody.Part.createFormData("picturesPath", file.name, reqFile)
                    )
                    commentViewModel.addReplaceImageList(encodedImage)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            } else {
                // A null bitmap shows the generic error toast. An exception thrown anywhere in
                // decoding, rotating or scaling shows the image alert toast instead.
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
        // An empty grantResults, as when the request is interrupted, does nothing. Otherwise the
        // picker opens only when every permission is granted and the request code is
        // RC_CODE_PICKER.
        if (grantResults.isEmpty()) {
        } else if (FunctionUtil.checkAllRequestPermissionGrant(grantResults)) {
            if (requestCode == AppConstant.RC_CODE_PICKER) {
                pickImage()
            }
        }
    }
}
