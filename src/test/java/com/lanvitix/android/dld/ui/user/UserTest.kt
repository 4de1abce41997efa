package com.lanvitix.android.dld.ui.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lanvitix.android.dld.AppTest
import com.lanvitix.android.dld.R
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Taps (each waits for the screen's loading to end), typing and picks on the account screens. */
abstract class UserTest : AppTest() {

    /**
     * Settles so the tap's calls have answered before the test reads the screen.
     */
    protected fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        settle(activity)
    }

    /** Lets the screen's calls come back until its loading overlay is gone. */
    protected fun settle(activity: Activity) {
        idle()
        val loading = activity.findViewById<View>(R.id.progressBar) ?: return
        waitFor { loading.visibility != View.VISIBLE }
    }

    /** Lets the app's calls come back until the condition holds (at most about 20 s). */
    protected fun waitFor(condition: () -> Boolean) {
        // After 50 rounds it returns even if the condition never held, so the caller's own check
        // decides.
        repeat(50) { if (condition()) return else idle() }
    }

    /** A tap whose answer starts another screen. */
    protected fun clickToStart(activity: Activity, id: Int) {
        click(activity, id)
        // Only peeks, so the started Intent stays queued for the test to take.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
    }

    /** Answers the screen's last request for a result (a sign-in or a picker) with data. */
    protected fun answer(activity: Activity, data: Intent) {
        val request = shadowOf(activity).nextStartedActivityForResult
        // The same start also waits in the plain started-activity queue; taking it out keeps a
        // later peek from seeing it again.
        shadowOf(activity).nextStartedActivity
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data)
        settle(activity)
    }

    protected fun type(activity: Activity, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> activity.findViewById<TextView>(id).text = text }

    protected fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    protected fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Taps the row at position in the list of the dialog fragment shown last. */
    protected fun pick(activity: FragmentActivity, position: Int) {
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Rows exist only after a layout pass; a position outside this 1000x5000 frame has no
        // holder and the !! throws.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.btn_desc).performClick()
        idle()
    }
}
