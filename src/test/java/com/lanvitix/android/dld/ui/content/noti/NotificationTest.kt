/*
 * Checks the notification screen: tab filters, the unread dot on each row, edit mode's read and
 * delete actions, and the unread badge the main screen shows afterwards. The list is looked up
 * again each time because actions reload it, and dots() turns every bound row into true when its
 * dot is visible, meaning unread.
 */
package com.lanvitix.android.dld.ui.content.noti

import androidx.appcompat.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.ui.content.ContentTest
import com.lanvitix.android.dld.ui.content.noti.detail.NotificationDetailActivity
import com.lanvitix.android.dld.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class NotificationTest : ContentTest() {

    /**
     * Finds the fragment in R.id.container on every call, so the view reached follows tab changes
     * and a turn.
     */
    private fun list(screen: NotificationActivity) =
        screen.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    private fun dots(screen: NotificationActivity) = rows(list(screen)).map { it.findViewById<View>(R.id.dot).visibility == View.VISIBLE }

    @Test
    fun aMemberReadsOneNotificationAndTheBadgeFollows() {
        signIn("member", "member1234")
        val screen = launch(NotificationActivity::class.java)
        val tabs = screen.findViewById<TabLayout>(R.id.tab_promotion)
        assertEquals(listOf("ทั้งหมด", "ประกาศ", "เตือนภัยโรคระบาด"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.txt_tab).text.toString() })
        assertEquals(listOf("รับสมัครอบรม", "เตือนภัยไข้หวัดนก", "ประกาศวันหยุด"), titles(list(screen)))
        // All three seeded notifications start unread.
        assertEquals(listOf(true, true, true), dots(screen))
        tabs.getTabAt(1)!!.select()
        idle()
        assertEquals(listOf("รับสมัครอบรม", "ประกาศวันหยุด"), titles(list(screen)))

        // Row 1 of the second tab is noti-1; opening its detail screen marks it read, as the dots
        // checked later show.
        rows(list(screen))[1].findViewById<View>(R.id.btn_desc).performClick()
        val open = next(screen)
        assertEquals("noti-1", open.getStringExtra("id"))
        val detail = launch(NotificationDetailActivity::class.java, open)
        assertEquals("ประกาศวันหยุด", detail.findViewById<TextView>(R.id.txt_title).text.toString())
        tabs.getTabAt(0)!!.select()
        idle()
        assertEquals(listOf(true, true, false), dots(screen))
        // The badge counts unread items: 3 at the start minus the one just opened gives 2.
        val main = launch(MainActivity::class.java)
        assertEquals("2", main.findViewById<TextView>(R.id.txt_count).text.toString())
    }

    @Test
    fun editModeReadsAndDeletesTheCheckedOnesThenAll() {
        signIn("member", "member1234")
        val screen = launch(NotificationActivity::class.java)
        screen.findViewById<View>(R.id.btn_edit).performClick()
        assertEquals(screen.getString(R.string.noti_finish), screen.findViewById<TextView>(R.id.txt_edit).text.toString())
        screen.findViewById<View>(R.id.btn_read).performClick()
        assertEquals(screen.getString(R.string.alert_noti_choose), ShadowToast.getTextOfLatestToast())

        // Reading with nothing checked only raises a toast; after row 0 is checked the same button
        // clears just that row's dot.
        rows(list(screen))[0].findViewById<View>(R.id.img_check).performClick()
        screen.findViewById<View>(R.id.btn_read).performClick()
        idle()
        assertEquals(listOf(false, true, true), dots(screen))
        // Delete asks through an androidx AlertDialog; its positive button removes the checked row
        // and leaves the other two.
        screen.findViewById<View>(R.id.btn_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        idle()
        assertEquals(listOf("เตือนภัยไข้หวัดนก", "ประกาศวันหยุด"), titles(list(screen)))

        // Read-all ignores the checked set and clears every remaining dot. Edit is tapped again
        // before delete-all, and no confirmation is tapped for it.
        screen.findViewById<View>(R.id.btn_readall).performClick()
        idle()
        assertEquals(screen.getString(R.string.alert_noti_all), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(false, false), dots(screen))
        screen.findViewById<View>(R.id.btn_edit).performClick()
        screen.findViewById<View>(R.id.btn_deleteall).performClick()
        idle()
        val fragment = screen.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        assertEquals(View.VISIBLE, fragment.findViewById<View>(R.id.dummy).visibility)
        // With nothing left the badge is hidden instead of showing zero.
        assertEquals(View.GONE, launch(MainActivity::class.java).findViewById<View>(R.id.txt_count).visibility)
    }

    @Test
    fun theTabsAndListStayOnceWhenThePhoneTurns() {
        signIn("member", "member1234")
        // Exactly 3 tabs after turning shows the tabs are not added a second time when the
        // activity is recreated.
        val screen = turn(launchToTurn(NotificationActivity::class.java))
        val tabs = screen.findViewById<TabLayout>(R.id.tab_promotion)
        assertEquals(3, tabs.tabCount)
        tabs.getTabAt(1)!!.select()
        idle()
        assertEquals(listOf("รับสมัครอบรม", "ประกาศวันหยุด"), titles(list(screen)))
    }
}
