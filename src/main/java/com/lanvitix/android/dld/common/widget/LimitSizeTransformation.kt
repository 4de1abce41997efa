/*
 * transform picks one scale factor from the tighter of the two limits. The disk cache key, equals
 * and hashCode all use ID and both limits, so Glide caches results for different limits
 * separately.
 */
package com.lanvitix.android.dld.common.widget

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Glide transformation that shrinks a bitmap to fit within maxWidth x maxHeight, keeping its
 * aspect ratio. A bitmap that already fits is left as it is.
 */
class LimitSizeTransformation(private val maxWidth: Int, private val maxHeight: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // Returns the input bitmap itself and ignores outWidth and outHeight.
        if (width <= maxWidth && height <= maxHeight) return toTransform
        // For example, 2000x1000 within 500x500 gives min(0.25, 0.5) = 0.25, so the result is
        // 500x250.
        val scale = min(maxWidth.toFloat() / width, maxHeight.toFloat() / height)
        // max(1, ...) keeps each side at least one pixel, e.g. 4000x2 scaled by 0.125 gives a
        // height of 0.25, which rounds to 0 and becomes 1.
        return Bitmap.createScaledBitmap(
            toTransform,
            max(1, (width * scale).roundToInt()),
            max(1, (height * scale).roundToInt()),
            true
        )
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$maxWidth x $maxHeight".toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        other is LimitSizeTransformation && other.maxWidth == maxWidth && other.maxHeight == maxHeight

    override fun hashCode(): Int = (ID.hashCode() * 31 + maxWidth) * 31 + maxHeight

    companion object {
        private const val ID = "com.lanvitix.android.dld.common.widget.LimitSizeTransformation"
    }
}
