package com.lanvitix.android.dld.common.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface

/**
 * Turns decoded photos upright by their EXIF orientation.
 */
class ExifUtil(private val context: Context) {

    /**
     * The bitmap rotated as the EXIF data of uri says; the same bitmap when there is nothing to turn
     * or the data can't be read.
     */
    fun rotateBitmapByUri(uri: Uri, bitmap: Bitmap): Bitmap {
        // A missing stream, unreadable data or a missing tag all count as normal, meaning no turn.
        val orientation = try {
            context.contentResolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            } ?: ExifInterface.ORIENTATION_NORMAL
        } catch (e: Exception) {
            e.printStackTrace()
            ExifInterface.ORIENTATION_NORMAL
        }
        // Normal and the mirrored orientations fall to else and return the bitmap untouched.
        val rotate = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(rotate)
        // This makes a new, filtered bitmap. For 90 and 270 the sides swap, so 4000x3000 becomes
        // 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
