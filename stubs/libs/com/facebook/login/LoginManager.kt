// Stand-in for Facebook Login (Facebook's app and servers don't run here). logInWithReadPermissions
// starts ACTION_LOGIN for result with REQUEST_CODE; the login comes only from the Intent that
// answers it: EXTRA_ACCESS_TOKEN and EXTRA_PROFILE (a Bundle of Graph API fields: "id" required,
// "first_name", "last_name", "email", "picture"). EXTRA_ERROR gives onError, RESULT_CANCELED
// gives onCancel, an answer without token or id gives onError.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) =
        callbackManager.register(REQUEST_CODE) { resultCode, data -> deliver(resultCode, data, callback) }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) =
        activity.startActivityForResult(Intent(ACTION_LOGIN).putExtra(EXTRA_PERMISSIONS, ArrayList(permissions)), REQUEST_CODE)

    /**
     * Clears only the token, unlike the SDK's logOut, which also clears the current Profile.
     */
    fun logOut() = AccessToken.setCurrentAccessToken(null)

    private fun deliver(resultCode: Int, data: Intent?, callback: FacebookCallback<LoginResult>) {
        val error = data?.getStringExtra(EXTRA_ERROR)
        val token = data?.getStringExtra(EXTRA_ACCESS_TOKEN)
        val profile = data?.getBundleExtra(EXTRA_PROFILE)
        val userId = profile?.getString("id")
        when {
            error != null -> callback.onError(FacebookAuthorizationException(error))
            resultCode == Activity.RESULT_CANCELED -> callback.onCancel()
            token == null || profile == null || userId == null -> callback.onError(FacebookException("Login answer without access token or user id"))
            else -> {
                val accessToken = AccessToken(token, userId, profile)
                AccessToken.setCurrentAccessToken(accessToken)
                callback.onSuccess(LoginResult(accessToken))
            }
        }
    }

    companion object {
        const val REQUEST_CODE = 64206
        const val ACTION_LOGIN = "com.facebook.login.STUB_LOGIN"
        const val EXTRA_PERMISSIONS = "com.facebook.login.EXTRA_PERMISSIONS"
        const val EXTRA_ACCESS_TOKEN = "com.facebook.login.EXTRA_ACCESS_TOKEN"
        const val EXTRA_PROFILE = "com.facebook.login.EXTRA_PROFILE"
        const val EXTRA_ERROR = "com.facebook.login.EXTRA_ERROR"

        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
