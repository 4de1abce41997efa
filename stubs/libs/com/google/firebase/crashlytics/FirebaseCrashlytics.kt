// Stand-in for Firebase Crashlytics (no crash reports are sent from here): it keeps the custom
// keys the app sets.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {

    val customKeys = LinkedHashMap<String, String>()

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
