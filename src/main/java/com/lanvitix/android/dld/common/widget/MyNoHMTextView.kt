package com.lanvitix.android.dld.common.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lanvitix.android.dld.AppConfig

/**
 * TextView in the app's heavier font (AppConfig.FONT_BOLD, read from assets), for titles and
 * buttons.
 */
class MyNoHMTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    init {
        // Each view loads the font anew and replaces any typeface set in XML. A missing asset
        // throws while inflating.
        typeface = Typeface.createFromAsset(context.assets, AppConfig.FONT_BOLD)
    }
}
