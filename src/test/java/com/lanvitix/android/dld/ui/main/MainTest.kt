/*
 * Checks the main screen for a member and for a guest: the banner pager, the unread badge, the
 * daily pop-up, the screen each tile opens, banner taps, back handling and refresh. The guest
 * profile is set straight into the repository instead of signing in, and the store's lists are
 * changed mid-test so a pull-to-refresh reloads from them.
 */
package com.lanvitix.android.dld.ui.main

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.lanvitix.android.dld.ui.content.ContentTest
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.contact.ContactActivity
import com.lanvitix.android.dld.ui.content.event.EventActivity
import com.lanvitix.android.dld.ui.content.knowledge.KnowledgeListActivity
import com.lanvitix.android.dld.ui.content.news.NewsActivity
import com.lanvitix.android.dld.ui.content.noti.NotificationActivity
import com.lanvitix.android.dld.ui.content.popup.PopUpActivity
import com.lanvitix.android.dld.ui.content.service.ServiceActivity
import com.lanvitix.android.dld.ui.service.PublicServiceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanvitix.android.dld.common.dialog.GuestDialogFragment
import com.lanvitix.android.dld.data.model.ProfileH

class MainTest : ContentTest() {

    @Test
    fun aMemberSeesBannersBadgeAndDailyPopUpAndEachTileOpensItsScreen() {
        signIn("member", "member1234")
        val main = launch(MainActivity::class.java)
        idle(1)
        val pager = main.findViewById<ViewPager2>(R.id.banner)
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals("3", main.findViewById<TextView>(R.id.txt_count).text.toString())
        // Opening the main screen is expected to leave exactly one record under a single stats key
        // on the server.
        assertEquals(1, server.store.stats.values.single().size)

        val popUpIntent = started(main, PopUpActivity::class.java)
        val popUp = launch(PopUpActivity::class.java, popUpIntent)
        assertEquals("ยินดีต้อนรับ", popUp.findViewById<TextView>(R.id.text_header).text.toString())
        assertEquals(View.VISIBLE, popUp.findViewById<View>(R.id.btn_source).visibility)
        // Checking the box before closing leaves isPopup() false.
        popUp.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        popUp.findViewById<View>(R.id.btn_main).performClick()
        assertTrue(popUp.isFinishing)
        assertFalse(koin<CommonRepository>().isPopup())

        val tiles = mapOf(R.id.btn_noti to NotificationActivity::class.java, R.id.btn_home3 to NewsActivity::class.java,
            R.id.btn_home4 to EventActivity::class.java, R.id.btn_home5 to ServiceActivity::class.java,
            R.id.btn_home6 to KnowledgeListActivity::class.java, R.id.btn_home7 to ContactActivity::class.java,
            R.id.btn_home8 to PublicServiceActivity::class.java)
        // next(main) is read once per tap, so each tile is checked against the screen it just
        // opened.
        for ((id, screen) in tiles) {
            main.findViewById<View>(id).performClick()
            assertEquals(screen.name, next(main).component!!.className)
        }

        // a link banner opens its URL, a pop-up banner the overlay
        pager.measure(1080, 600); pager.layout(0, 0, 1080, 600)
        // The pager is measured and laid out so its inner RecyclerView, child 0, binds the rows
        // tapped below; item 1 is a link banner and item 0 a pop-up banner, and setCurrentItem
        // without animation settles after idle.
        pager.setCurrentItem(1, false); idle()
        (pager.getChildAt(0) as androidx.recyclerview.widget.RecyclerView).findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById<View>(R.id.image).performClick()
        assertEquals("https://www.example.org", next(main).dataString)
        // on a phone with no app for the link, the tap does nothing
        shadowOf(main.application).checkActivities(true)
        (pager.getChildAt(0) as androidx.recyclerview.widget.RecyclerView).findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById<View>(R.id.image).performClick()
        assertNull(shadowOf(main).peekNextStartedActivity())
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, which
        // stages the no-app case above; switching it off lets later taps start activities again.
        shadowOf(main.application).checkActivities(false)
        pager.setCurrentItem(0, false); idle()
        (pager.getChildAt(0) as androidx.recyclerview.widget.RecyclerView).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.image).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.llpopup).visibility)
        assertEquals("ฉีดวัคซีนพิษสุนัขบ้า", main.findViewById<TextView>(R.id.txt_popup_title).text.toString())
        // The first back press closes the overlay; the second asks before quitting, and that
        // dialog is the framework AlertDialog, not the androidx one.
        main.onBackPressed()
        assertEquals(View.GONE, main.findViewById<View>(R.id.llpopup).visibility)
        main.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals(main.getString(R.string.alert_quit), shadowOf(ask).message.toString())
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aGuestGetsTheGuestPromptAndNoBadgeAndAnEmptyRefreshIsReported() {
        // A profile with id Guest is set through the repository, and the badge stays hidden for
        // it.
        koin<CommonRepository>().setUserProfile(ProfileH.Profile().apply { id = "Guest"; token = "examplecorp" })
        val main = launch(MainActivity::class.java)
        assertEquals(View.GONE, main.findViewById<View>(R.id.txt_count).visibility)
        // Each of these tiles shows exactly one guest prompt; dismissing it before the next tap
        // keeps single() true.
        for (id in listOf(R.id.btn_noti, R.id.btn_home1, R.id.btn_home2)) {
            main.findViewById<View>(id).performClick(); idle()
            val prompt = main.supportFragmentManager.fragments.single { it is GuestDialogFragment } as GuestDialogFragment
            prompt.dismissAllowingStateLoss(); idle()
        }
        // The next started intent, if any, must be the pop-up's, so the guest taps start no screen
        // of their own.
        assertNull(shadowOf(main).nextStartedActivity?.takeIf { it.component?.className != PopUpActivity::class.java.name })

        // With the banner list emptied, a pull-to-refresh is reported with the
        // msg_calling_api_fail toast.
        server.store.banners.clear()
        pull(main.findViewById(R.id.swipe_container))
        assertEquals(main.getString(R.string.msg_calling_api_fail), ShadowToast.getTextOfLatestToast())
    }
}
