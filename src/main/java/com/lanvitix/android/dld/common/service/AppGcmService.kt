/*
 * Handles Firebase Cloud Messaging callbacks: each new token is saved to preferences, and an
 * incoming data message becomes a system notification unless the stored user profile equals "0".
 * Tapping the notification opens the intent that AppUtil returns for the message's contentType,
 * with the payload fields passed as extras. Dependencies are resolved lazily from the Koin default
 * scope. The service is registered on the RxBus from onCreate until onDestroy, and it posts
 * EventReloadCountNoti after each notification it shows.
 */
package com.lanvitix.android.dld.common.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.media.RingtoneManager
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.hwangjr.rxbus.Bus
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.data.local.MyPreferenceManager
import org.koin.android.ext.android.getDefaultScope

class AppGcmService :FirebaseMessagingService() {

    /**
     * SYNCHRONIZED lazy resolves the instance once, even if the first access comes from a
     * messaging worker thread.
     */
    val appUtil: AppUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getDefaultScope().get<AppUtil>()
    }

    val myPreferenceManager: MyPreferenceManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getDefaultScope().get<MyPreferenceManager>()
    }

    val bus: Bus by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getDefaultScope().get<Bus>()
    }

    override fun onCreate() {
        super.onCreate()
        bus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        bus.unregister(this)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        saveToken(token)
    }

    private fun saveToken(token:String){

        myPreferenceManager.setGcmToken(token)

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Messages that arrive while the profile value is "0" are dropped, and no notification or
        // bus event follows.
        if (myPreferenceManager.getUserProfile() != "0")
        {
            sendNotification(remoteMessage.data)
        }

    }

    private fun sendNotification(data: Map<String, String>) {
        // A map lookup returns null for a missing key rather than throwing, so any field whose key
        // is absent ends up null instead of keeping this empty default.
        var title: String? = "";
        var contentType: String? = "";
        var message: String? = "";
        var id: String? = "";
        var complainId: String? = "";

        try {
            message = data["message"];
            try {
                title = data["title"];
            }catch (ex :Exception){
                title=" "
            }
            try {
                contentType = data["contentType"];
                id = data["id"];
                complainId = data["complainId"];
            }catch ( throwable: Throwable){
                // fields not read yet keep their empty defaults
            }
        }catch (throwable: Throwable){
            // fields not read yet keep their empty defaults
        }

        // A payload without a contentType key shows nothing and posts no event, even if it has a
        // message.
        if(contentType != null){
            var text = title;
            // The text falls back to the message when the title is missing or empty. For example,
            // title "" and message "Order ready" give the text "Order ready".
            if(title == null || title == ""){
                text = message;
            }
            val intent = appUtil.getDetailIntent(contentType);
            val bundle = Bundle();
            bundle.putString("notification","notification");
            bundle.putString("messageBody",message);
            bundle.putString("id",id);
            bundle.putString("contentType",contentType);
            bundle.putString("complainId",complainId);
            intent.putExtras(bundle);
            // Request code 0 means every notification shares one PendingIntent slot, which takes
            // the latest extras and can be used only once.
            val pendingIntent = PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // The channel id "Default" must match the channel created below, or Android O and
            // later will not show the notification.
            val notificationBuilder = NotificationCompat.Builder(this, "Default")

                .setSmallIcon(R.mipmap.ic_round)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text).setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true).setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not create a second one, so it
                // is harmless to do this for every message.
                val channel = NotificationChannel("Default","Default channel",NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // The fixed id 1 replaces any notification this service posted earlier, so only the
            // latest message stays in the shade.
            notificationManager.notify(1, notificationBuilder.build());
            bus.post(EventReloadCountNoti());

        }
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }

    override fun onMessageSent(msgId: String) {
        super.onMessageSent(msgId)
    }

    override fun onSendError(msgId: String, exception: Exception) {
        super.onSendError(msgId, exception)
    }

    /**
     * A marker event with no fields; subscribers react only to its type.
     */
    inner class EventReloadCountNoti
}
