// Stand-in for the Facebook SDK's CallbackManager (Facebook login doesn't run here): hands an
// activity result to the callback registered for its request code (LoginManager.REQUEST_CODE).
package com.facebook

import android.content.Intent

class CallbackManager private constructor() {

    private val callbacks = HashMap<Int, (Int, Intent?) -> Unit>()

    internal fun register(requestCode: Int, callback: (Int, Intent?) -> Unit) {
        callbacks[requestCode] = callback
    }

    /** False when no callback waits for requestCode. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = callbacks[requestCode] ?: return false
        callback(resultCode, data)
        return true
    }

    object Factory {
        fun create() = CallbackManager()
    }
}
