// Stand-in for the esafirm image picker (not served here): launches the system's gallery picker
// or camera through the AndroidX activity-result API and hands back the picked images' Uris.
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.esafirm.imagepicker.features.cameraonly.CameraOnlyConfig
import com.esafirm.imagepicker.model.Image

abstract class BaseConfig

class ImagePickerConfig(block: ImagePickerConfig.() -> Unit) : BaseConfig() {
    var limit = Int.MAX_VALUE
    var isShowCamera = true
    var selectedImages: List<Image> = emptyList()

    init {
        block()
    }
}

/** Must be called before the activity is started, like any activity-result registration. */
fun ComponentActivity.registerImagePicker(callback: (List<Image>) -> Unit) = ImagePickerLauncher(this, callback)

class ImagePickerLauncher(private val activity: ComponentActivity, private val callback: (List<Image>) -> Unit) {

    private var limit = 1
    private var cameraUri: Uri? = null

    private val launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        val clip = data?.clipData
        val picked = when {
            result.resultCode != Activity.RESULT_OK -> emptyList()
            clip != null -> (0 until clip.itemCount).map { clip.getItemAt(it).uri }
            else -> listOfNotNull(data?.data ?: cameraUri)
        }.take(limit)
        // the entry made for the camera's photo goes when the camera did not fill it
        cameraUri?.takeIf { it !in picked }?.let { activity.contentResolver.delete(it, null, null) }
        cameraUri = null
        callback(picked.map { Image(it) })
    }

    fun launch(config: BaseConfig) {
        val pickerConfig = config as? ImagePickerConfig
        limit = pickerConfig?.limit ?: 1
        cameraUri = if (config is CameraOnlyConfig || pickerConfig?.isShowCamera == true)
            activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        else null
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
        if (pickerConfig == null) return launcher.launch(camera)
        val gallery = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1)
        launcher.launch(
            if (cameraUri == null) gallery
            else Intent.createChooser(gallery, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
        )
    }
}
