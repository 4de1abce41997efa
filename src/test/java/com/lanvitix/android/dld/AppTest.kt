package com.lanvitix.android.dld

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.lanvitix.android.dld.data.local.MyPreferenceManager
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.stubserver.StubServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app as DLDApplication joins it, against a fresh stand-in server per test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected lateinit var server: StubServer

    @Before
    fun startServer() {
        // Each test gets its own server, so data one test writes never reaches another.
        server = StubServer.start()
        // server.url ends with a slash; tests append paths such as mobileApp/download to it
        // directly.
        System.setProperty("dld.server", server.url)
    }

    @After
    fun stopApp() {
        // Koin is stopped so the next test's application can start its own context.
        stopKoin()
        server.stop()
    }

    protected inline fun <reified T> koin(): T = GlobalContext.get().get()

    /** Signs in through the app's own Api and stores the session as the login screen does. */
    protected fun signIn(username: String, password: String) {
        // The three null social ids make this the username and password path; data!! fails the
        // test if the server refuses.
        val profile = koin<Api>().login(username, password, null, null, null).blockingGet().data!!.profile
        koin<CommonRepository>().setUserProfile(profile)
        koin<MyPreferenceManager>().setIsFirst(false)
    }

    /** Runs the main looper and lets the app's calls to the server come back. */
    protected fun idle(seconds: Long = 0) {
        // Twenty rounds of idling plus a 20 ms sleep give background calls about 400 ms to post
        // their results back. idleFor also moves the clock, so delayed posts run.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent()): T {
        // setClass keeps the caller's extras and points the intent at the requested screen.
        val activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get()
        idle()
        return activity
    }

    protected fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    /** The screen of the given type that the activity started, after any others it started first. */
    protected fun started(activity: Activity, type: Class<*>): Intent =
        generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component!!.className == type.name }
}
