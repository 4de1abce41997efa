/*
 * init creates a Typeface from the FONT_LIGHT asset each time the view is constructed, whether
 * from code or from a layout, and sets it before any text is shown.
 */
package com.lanvitix.android.dld.common.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.lanvitix.android.dld.AppConfig

/**
 * EditText in the app's light font (AppConfig.FONT_LIGHT, read from assets).
 */
class MyEditNoHTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    init {
        typeface = Typeface.createFromAsset(context.assets, AppConfig.FONT_LIGHT)
    }
}
