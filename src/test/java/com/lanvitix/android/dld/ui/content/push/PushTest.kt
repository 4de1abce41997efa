/*
 * Calls the app's messaging service directly: push() builds the service through Robolectric and
 * hands it a message made of key-value pairs, and tapped() returns the intent behind the
 * notification posted with id 1. Each push is expected to post under that same id, so tapped()
 * reads the newest one. The tests check the badge refresh a push causes, which screen a tap opens
 * with which extras, and that a token received before login reaches the server once the user logs
 * in.
 */
package com.lanvitix.android.dld.ui.content.push

import android.app.NotificationManager
import android.content.Context
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.service.AppGcmService
import com.lanvitix.android.dld.ui.complain.detail.comment.CommentActivity
import com.lanvitix.android.dld.ui.content.ContentTest
import com.lanvitix.android.dld.ui.content.news.detail.NewsDetailActivity
import com.lanvitix.android.dld.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushTest : ContentTest() {

    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(AppGcmService::class.java).create().get().onMessageReceived(RemoteMessage(mapOf(*data)))

    private fun tapped(): android.content.Intent {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // getNotification(1) reads the notification posted with id 1, and its content intent's
        // saved intent is what a tap would start.
        val shown = shadowOf(manager).getNotification(1)
        return shadowOf(shown.contentIntent).savedIntent
    }

    @Test
    fun aPushShowsANotificationThatOpensItsContentAndRefreshesTheBadge() {
        signIn("member", "member1234")
        val main = launch(MainActivity::class.java)
        assertEquals("3", main.findViewById<TextView>(R.id.txt_count).text.toString())
        // A copy of the first notification with a new id is added to the store, so the refresh a
        // push causes raises the unread count from 3 to 4.
        server.store.notifications.add(server.store.gson.fromJson(server.store.gson.toJson(server.store.notifications[0]),
            com.lanvitix.android.dld.data.model.content.Notification::class.java).apply { id = "noti-new" })

        push("title" to "ข่าวใหม่", "message" to "รายละเอียด", "contentType" to "news", "id" to "news-2")
        idle()
        assertEquals("4", main.findViewById<TextView>(R.id.txt_count).text.toString())
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This push carries both title and message, and the title is what shows as the
        // notification text.
        assertEquals("ข่าวใหม่", shadowOf(manager).getNotification(1).extras.getString("android.text"))
        val open = tapped()
        assertEquals(NewsDetailActivity::class.java.name, open.component!!.className)
        assertEquals("news-2", open.getStringExtra("id"))
        val detail = launch(NewsDetailActivity::class.java, open)
        assertEquals("เฝ้าระวังโรคลัมปี สกิน", detail.findViewById<TextView>(R.id.txt_title).text.toString())

        // This push has no message; the next one has no title, and its message then becomes the
        // text.
        push("title" to "ข่าวล่าสุด", "contentType" to "news", "id" to "news-1")
        assertEquals("news-1", tapped().getStringExtra("id"))
        // A comment push opens the comment screen and carries the complaint id as the complainId
        // extra.
        push("message" to "มีความเห็นใหม่", "contentType" to "complaincomment", "id" to "c-1", "complainId" to "CP-1")
        val comment = tapped()
        assertEquals(CommentActivity::class.java.name, comment.component!!.className)
        assertEquals("CP-1", comment.getStringExtra("complainId"))
        assertEquals("มีความเห็นใหม่", shadowOf(manager).getNotification(1).extras.getString("android.text"))
    }

    @Test
    fun theNewPushTokenReachesTheServerAtLogin() {
        val login = launch(com.lanvitix.android.dld.ui.user.login.LoginActivity::class.java)
        // The token arrives before anyone is signed in; after login the server profile of that
        // account is expected to hold it.
        Robolectric.buildService(AppGcmService::class.java).create().get().onNewToken("fcm-token-1")
        login.findViewById<TextView>(R.id.txt_username).text = "member"
        login.findViewById<TextView>(R.id.txt_password).text = "member1234"
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        idle()
        assertEquals("fcm-token-1", server.store.accounts.first { it.profile.userName == "member" }.profile.gcmToken)
    }
}
