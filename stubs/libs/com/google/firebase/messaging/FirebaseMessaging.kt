// Stand-in for Firebase Cloud Messaging's client (FCM doesn't run here): it keeps the topics the
// app subscribes to; each call is a finished Task.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task

class FirebaseMessaging private constructor() {

    val topics = LinkedHashSet<String>()

    /**
     * Topic names go unchecked, unlike FCM.
     */
    fun subscribeToTopic(topic: String): Task<Void> {
        topics.add(topic)
        return Task(null, null)
    }

    fun unsubscribeFromTopic(topic: String): Task<Void> {
        topics.remove(topic)
        return Task(null, null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
