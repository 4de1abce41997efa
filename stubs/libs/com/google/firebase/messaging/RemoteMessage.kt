// Stand-in for Firebase Cloud Messaging's message (FCM doesn't run here): a push's data payload.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
