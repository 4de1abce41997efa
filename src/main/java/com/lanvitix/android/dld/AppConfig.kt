package com.lanvitix.android.dld

/***
 * This file contains custom app configuration.
 */
object AppConfig {
    // App Info
    const val APP_NAME = "dld40"

    // Server URL
    const val SERVER_URL = "https://api.example/app/"

    const val TOKEN_GUEST = "YOUR_GUEST_TOKEN"

    // Storage
    const val MYPREFERENCES = "dld40"

    /**
     * Bare font name, with no folder or .ttf extension, so it cannot be passed where the
     * FONT_LIGHT or FONT_BOLD asset paths are expected.
     */
    const val FONT_NAME = "SukhumvitSet-Light"

    // Fonts
    const val FONT_LIGHT = "font/SukhumvitSet-Light.ttf"
    const val FONT_BOLD = "font/SukhumvitSet-Bold.ttf"

    // Default Topic Id
    const val SUBSCRIBE_TOPIC = "1"

    // Pager limit
    const val PAGER_LIMIT: Int = 2

    // Time Out
    const val TIME_OUT: Long = 30

    // Picture Size
    const val PICTURE_SMALL_LIMIT: Int = 512

    const val PICTURE_LARGE_LIMIT: Int = 800

    // Date Format
    const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXX"

}
