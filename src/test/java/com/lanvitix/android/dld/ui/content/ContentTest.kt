package com.lanvitix.android.dld.ui.content

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanvitix.android.dld.AppTest
import com.lanvitix.android.dld.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** Helpers of the content tests: the rows a list shows, read as a user would. */
abstract class ContentTest : AppTest() {

    /** Lays the list out on a phone-sized screen and gives the row views it shows. */
    protected fun rows(list: RecyclerView): List<View> {
        // 20,000 px tall so that every row fits, since RecyclerView only creates views for rows
        // that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        // childCount counts only rows laid out, not the adapter's items.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    protected fun titles(list: RecyclerView, id: Int = R.id.txt_title): List<String> =
        rows(list).map { it.findViewById<TextView>(id).text.toString() }

    /** Pulls the list down as a finger would: the refresh the layout reports when let go. */
    protected fun pull(layout: SwipeRefreshLayout) {
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
    }

    /** Scrolls a list to its end, as a finger would, so that it asks for its next page. */
    protected fun scrollToEnd(list: RecyclerView) {
        // A phone-height list, so a long list is not already at its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Any distance past the end stops at the last row and triggers the next-page request.
        list.scrollBy(0, 100000)
        idle()
    }

    /** Starts a screen as launch does, keeping its controller so that the phone can be turned. */
    protected fun <T : Activity> launchToTurn(type: Class<T>): ActivityController<T> =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type)).setup().also { idle() }

    /** Turns the phone: the screen is built again and keeps its view models. */
    protected fun <T : Activity> turn(screen: ActivityController<T>): T = screen.recreate().get().also { idle() }
}
