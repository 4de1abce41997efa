// Stand-in for the Facebook SDK's login callback and its errors (Facebook login doesn't run here).
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

open class FacebookException(message: String?) : RuntimeException(message)

class FacebookAuthorizationException(message: String?) : FacebookException(message)
