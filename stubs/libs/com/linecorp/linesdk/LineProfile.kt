// Stand-in for the LINE SDK's profile and response codes (LINE login doesn't run here).
package com.linecorp.linesdk

import android.net.Uri

class LineProfile(val userId: String, val displayName: String?, val pictureUrl: Uri?)

enum class LineApiResponseCode { SUCCESS, CANCEL, INTERNAL_ERROR }
