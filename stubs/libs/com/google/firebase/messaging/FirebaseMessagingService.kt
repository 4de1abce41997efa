// Stand-in for Firebase Cloud Messaging's service (FCM doesn't run here): a plain Service whose
// callbacks the app overrides; a push reaches the app when a caller passes a RemoteMessage to
// onMessageReceived (and a token to onNewToken).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onDeletedMessages() {}

    open fun onMessageSent(msgId: String) {}

    open fun onSendError(msgId: String, exception: Exception) {}
}
