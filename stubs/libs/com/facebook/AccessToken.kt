// Stand-in for the Facebook SDK's AccessToken (Facebook login doesn't run here): the token a
// login answer carried, with the user's profile fields (Graph API names) that came with it.
package com.facebook

import android.os.Bundle

class AccessToken(val token: String, val userId: String, internal val profile: Bundle) {

    companion object {
        /**
         * Held in memory only, unlike the Facebook SDK, which also stores it across launches.
         */
        private var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken() = current

        @JvmStatic
        fun setCurrentAccessToken(accessToken: AccessToken?) {
            current = accessToken
        }
    }
}
