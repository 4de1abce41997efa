/*
 * Follows the launch paths out of the splash screen: a first run through the six-page guide to
 * login, a signed-in member straight to main, and push extras carried from splash through main to
 * the screen they name. Each test launches the splash, lets idle(2) run its delayed work, and
 * reads the intent the splash started through next().
 */
package com.lanvitix.android.dld.ui

import android.content.Intent
import android.view.View
import com.lanvitix.android.dld.AppTest
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.ui.complain.detail.comment.CommentActivity
import com.lanvitix.android.dld.ui.main.MainActivity
import com.lanvitix.android.dld.ui.splash.SplashActivity
import com.lanvitix.android.dld.ui.user.login.LoginActivity
import com.lanvitix.android.dld.ui.userguide.UserGuideActivity
import com.lanvitix.android.dld.ui.userguide.UserGuideFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : AppTest() {

    @Test
    fun firstRunShowsTheSixGuidePagesThenLogin() {
        val splash = launch(SplashActivity::class.java)
        idle(2)
        val guideIntent = next(splash)
        assertEquals(UserGuideActivity::class.java.name, guideIntent.component!!.className)

        // The guide is built from the splash's own intent, with its class set, through a
        // controller so that the test can recreate it later.
        val screen = Robolectric.buildActivity(UserGuideActivity::class.java, guideIntent.setClass(splash, UserGuideActivity::class.java)).setup()
        screen.get().findViewById<View>(R.id.btn_next).performClick()
        idle()
        // turned, the screen is rebuilt with the page it showed
        screen.recreate()
        idle()
        val guide = screen.get()
        // One tap on next moved the guide to index 1. After recreate, the resumed
        // UserGuideFragment must still be that page.
        assertEquals(1, guide.supportFragmentManager.fragments.filterIsInstance<UserGuideFragment>().single { it.isResumed }.pos)
        val pager = guide.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.fragment_content)
        assertEquals(6, pager.adapter!!.itemCount)
        // Four more taps go from index 1 to 5, the last of six pages, where the next button is
        // hidden.
        repeat(4) { guide.findViewById<View>(R.id.btn_next).performClick() }
        assertEquals(5, pager.currentItem)
        assertEquals(View.GONE, guide.findViewById<View>(R.id.btn_next).visibility)
        guide.findViewById<View>(R.id.btn_main).performClick()
        assertEquals(LoginActivity::class.java.name, next(guide).component!!.className)

        // Once the guide has been finished, a new splash skips it and opens login.
        val again = launch(SplashActivity::class.java)
        idle(2)
        assertEquals(LoginActivity::class.java.name, next(again).component!!.className)
    }

    @Test
    fun aReturningMemberGoesFromSplashToMain() {
        // This first splash is finished at once, so the guide run is used up and the later splash
        // is not a first run.
        launch(SplashActivity::class.java).finish()
        signIn("member", "member1234")
        val splash = launch(SplashActivity::class.java)
        idle(2)
        val main = next(splash)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Without push extras, main gets no contentType.
        assertFalse(main.hasExtra("contentType"))
    }

    @Test
    fun aPushIsCarriedFromSplashToMainToItsScreen() {
        launch(SplashActivity::class.java).finish()
        signIn("member", "member1234")
        // These extras play the role of a push notification's data.
        val push = Intent().putExtra("contentType", "complaincomment").putExtra("id", "c-1").putExtra("complainId", "CP-1")
        val splash = launch(SplashActivity::class.java, push)
        idle(2)
        val main = next(splash)
        assertEquals("complaincomment", main.getStringExtra("contentType"))
        assertEquals("CP-1", main.getStringExtra("complainId"))

        // Main, started with the intent the splash built, passes id and complainId on to
        // CommentActivity.
        val screen = started(launch(MainActivity::class.java, main), CommentActivity::class.java)
        assertEquals("c-1", screen.getStringExtra("id"))
        assertEquals("CP-1", screen.getStringExtra("complainId"))
    }
}
