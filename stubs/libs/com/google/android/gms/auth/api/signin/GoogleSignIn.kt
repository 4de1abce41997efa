// Stand-in for Google Sign-In (Play services and Google's servers don't run here). signInIntent
// asks for ACTION_SIGN_IN; the account comes only from the Intent that answers it, with the
// account's fields under the EXTRA_* keys below. No id there (or no Intent) means the sign-in
// failed: the status under EXTRA_STATUS_CODE, else 12501 (cancelled), as an ApiException.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STUB_SIGN_IN"
    const val EXTRA_ID = "com.google.android.gms.auth.api.signin.EXTRA_ID"
    const val EXTRA_GIVEN_NAME = "com.google.android.gms.auth.api.signin.EXTRA_GIVEN_NAME"
    const val EXTRA_FAMILY_NAME = "com.google.android.gms.auth.api.signin.EXTRA_FAMILY_NAME"
    const val EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EXTRA_EMAIL"
    const val EXTRA_PHOTO_URL = "com.google.android.gms.auth.api.signin.EXTRA_PHOTO_URL"
    const val EXTRA_STATUS_CODE = "com.google.android.gms.auth.api.signin.EXTRA_STATUS_CODE"
    const val SIGN_IN_CANCELLED = 12501

    /**
     * Context and options are ignored, unlike Play services, which builds the client from them.
     */
    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient()

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val id = data?.getStringExtra(EXTRA_ID)
            ?: return Task(null, ApiException(data?.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED) ?: SIGN_IN_CANCELLED))
        val account = GoogleSignInAccount(
            id, data.getStringExtra(EXTRA_GIVEN_NAME), data.getStringExtra(EXTRA_FAMILY_NAME),
            data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_PHOTO_URL)?.let { Uri.parse(it) }
        )
        return Task(account, null)
    }
}

class GoogleSignInClient internal constructor() {
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)

    /** Nothing is kept between sign-ins, so there is nothing to forget. */
    fun signOut() = Task<Void>(null, null)
}

class GoogleSignInAccount(val id: String?, val givenName: String?, val familyName: String?, val email: String?, val photoUrl: Uri?)

class GoogleSignInOptions private constructor() {
    /** The stand-in account always carries what the answer holds, so the requests change nothing. */
    class Builder(options: GoogleSignInOptions) {
        fun requestEmail() = this
        fun requestId() = this
        fun requestProfile() = this
        fun build() = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}
