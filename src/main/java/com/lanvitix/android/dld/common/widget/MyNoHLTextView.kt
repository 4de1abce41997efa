/*
 * init creates a Typeface from the FONT_LIGHT asset each time the view is constructed, whether
 * from code or from a layout, and sets it before any text is shown.
 */
package com.lanvitix.android.dld.common.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lanvitix.android.dld.AppConfig

/**
 * TextView in the app's light font (AppConfig.FONT_LIGHT, read from assets).
 */
class MyNoHLTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    init {
        typeface = Typeface.createFromAsset(context.assets, AppConfig.FONT_LIGHT)
    }
}
