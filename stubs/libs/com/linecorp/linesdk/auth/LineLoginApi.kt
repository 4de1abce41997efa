// Stand-in for LINE Login (LINE's app and servers don't run here). getLoginIntent asks for
// ACTION_LOGIN; the login comes only from the Intent that answers it, with the profile under
// EXTRA_USER_ID (required), EXTRA_DISPLAY_NAME and EXTRA_PICTURE_URL. An answer without a user
// id is CANCEL; no answer Intent at all is INTERNAL_ERROR.
package com.linecorp.linesdk.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineProfile

class LineLoginResult(val responseCode: LineApiResponseCode, val lineProfile: LineProfile?)

object LineLoginApi {
    const val ACTION_LOGIN = "com.linecorp.linesdk.auth.STUB_LOGIN"
    const val EXTRA_CHANNEL_ID = "com.linecorp.linesdk.auth.EXTRA_CHANNEL_ID"
    const val EXTRA_USER_ID = "com.linecorp.linesdk.auth.EXTRA_USER_ID"
    const val EXTRA_DISPLAY_NAME = "com.linecorp.linesdk.auth.EXTRA_DISPLAY_NAME"
    const val EXTRA_PICTURE_URL = "com.linecorp.linesdk.auth.EXTRA_PICTURE_URL"

    @JvmStatic
    fun getLoginIntent(context: Context, channelId: String) = Intent(ACTION_LOGIN).putExtra(EXTRA_CHANNEL_ID, channelId)

    @JvmStatic
    fun getLoginResultFromIntent(data: Intent?): LineLoginResult {
        if (data == null) return LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null)
        val userId = data.getStringExtra(EXTRA_USER_ID) ?: return LineLoginResult(LineApiResponseCode.CANCEL, null)
        val profile = LineProfile(userId, data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_PICTURE_URL)?.let { Uri.parse(it) })
        return LineLoginResult(LineApiResponseCode.SUCCESS, profile)
    }
}
