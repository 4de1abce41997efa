package com.lanvitix.android.dld.common.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns

/**
 * Reads picked files (content:// or file:// Uris).
 */
class FileUtil(private val context: Context) {

    /**
     * The file's path, or for a content Uri without one its display name; callers name their cache
     * copy after the last segment.
     */
    fun getLegacyPath(uri: Uri): String? {
        // A file Uri already holds the path.
        if ("file".equals(uri.scheme, ignoreCase = true)) return uri.path
        // Only the DATA column gives a full path. The display name and the last segment give only
        // a name.
        return queryColumn(uri, MediaStore.MediaColumns.DATA)
            ?: queryColumn(uri, OpenableColumns.DISPLAY_NAME)
            ?: uri.lastPathSegment
    }

    fun getBitmapFromUri(uri: Uri): Bitmap? = try {
        // Returns null when there is no stream or the data isn't an image BitmapFactory can
        // decode.
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    private fun queryColumn(uri: Uri, column: String): String? = try {
        // Only the first column of the first row is read. An empty result or a null value gives
        // null.
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getString(0) else null
        }
    } catch (e: Exception) {
        // Providers that don't know the column throw
        null
    }
}
