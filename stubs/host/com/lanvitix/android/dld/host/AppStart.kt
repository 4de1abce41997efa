/*
 * The host's part, not a test: starts the stand-in server (stubs/server) and then the app in
 * Robolectric, which plays the phone: the real DLDApplication and the manifest's launcher
 * SplashActivity. The main looper runs so that the app routes itself; each screen it reaches is
 * printed (activity and the texts it shows) and saved as a PNG under target/screens/. Where a
 * screen waits for the user (the guide), the host taps through it as a user would: "next" while
 * it shows, then the main button.
 */
package com.lanvitix.android.dld.host

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanvitix.android.dld.stubserver.StubServer
import com.lanvitix.android.dld.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun run() {
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        var screen = 0
        while (intent != null && screen < 5) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className)
                .asSubclass(android.app.Activity::class.java), intent).setup().get()
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            show(activity, ++screen)
            val next = activity.findViewById<View>(activity.resources.getIdentifier("btn_next", "id", activity.packageName))
            val main = activity.findViewById<View>(activity.resources.getIdentifier("btn_main", "id", activity.packageName))
            var page = 0
            while (shadowOf(activity).peekNextStartedActivity() == null && next != null && next.isShown) {
                next.performClick()
                shadowOf(android.os.Looper.getMainLooper()).idle()
                show(activity, screen, ++page)
            }
            if (shadowOf(activity).peekNextStartedActivity() == null) main?.performClick()
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun show(activity: android.app.Activity, screen: Int, page: Int = 0) {
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}: " + texts(root).joinToString(" | "))
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        File("target/screens/$screen-$page-${activity.javaClass.simpleName}.png").outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

fun main() {
    val server = StubServer.start()
    System.setProperty("dld.server", server.url)
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    val result = JUnitCore.runClasses(AppStart::class.java)
    result.failures.forEach { println(it.trace) }
    server.stop()
    System.exit(0)
}
