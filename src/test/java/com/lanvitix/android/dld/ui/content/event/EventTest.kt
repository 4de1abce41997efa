/*
 * Drives the event screen against the test server, calling idle after each action so that queued
 * work settles before the views are read. The first test adds an event spanning the first two days
 * of the current month. It follows that event from the calendar's day marks through the day's list
 * to the detail screen, and then through the list mode's tabs, search and sort. The second test
 * adds a recommended category and pins one event, then checks that only that event shows under the
 * new tab.
 */
package com.lanvitix.android.dld.ui.content.event

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.content.Event
import com.lanvitix.android.dld.ui.content.ContentTest
import com.lanvitix.android.dld.ui.content.event.calendar.EventCalendarFragment
import com.lanvitix.android.dld.ui.content.event.detail.EventDetailActivity
import com.lanvitix.android.dld.ui.content.event.list.EventListFragment
import com.lanvitix.android.dld.ui.content.event.pager.EventPagerFragment
import com.tyczj.extendedcalendarview.ExtendedCalendarView
import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Calendar

class EventTest : ContentTest() {

    @Test
    fun theCalendarMarksEventDaysListsADayThenTheListSearchesAndSorts() {
        signIn("member", "member1234")
        val day = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXX")
        // Start is 10:00 on day 1 of the current month; end adds one day and takes off one hour,
        // giving 09:00 on day 2, so the event covers days 1 and 2 only.
        val start = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 10) }
        val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1); add(Calendar.HOUR_OF_DAY, -1) }
        // The new event is a deep copy of the first stored event, made by a Gson round trip so
        // that the stored one is left unchanged; only its id, title and dates are then set.
        server.store.events.add(server.store.gson.fromJson(server.store.gson.toJson(server.store.events[0]), Event::class.java).apply {
            id = "event-now"; title = "ประชุมเกษตรกร"; startDate = day.format(start.time); endDate = day.format(end.time) })

        val screen = launch(EventActivity::class.java)
        val calendarView = (screen.supportFragmentManager.findFragmentByTag("EventCalendarFragment") as EventCalendarFragment).requireView()
        val calendar = calendarView.findViewById<ExtendedCalendarView>(R.id.calendar)
        // Only days holding at least one event are kept, and days 1 and 2 are expected, matching
        // the added event's span.
        assertEquals(listOf(1, 2), calendar.getmAdapter().dayList.filter { it.eventCalendars.isNotEmpty() }.map { it.day })
        val grid = (calendar.getChildAt(2) as GridView)
        // The grid's leading cells have null items, so the first non-null position is taken as day
        // 1, first + 1 as day 2 and first + 2 as day 3.
        val first = (0 until grid.adapter.count).first { grid.adapter.getItem(it) != null }
        grid.performItemClick(grid.adapter.getView(first + 2, null, grid), first + 2, 0)
        // Day 3 has no event, so the count shows the no-event text; tapping day 2 next should give
        // a count of one.
        assertEquals(screen.getString(R.string.event_no_event), calendarView.findViewById<TextView>(R.id.txt_count).text.toString())
        grid.performItemClick(grid.adapter.getView(first + 1, null, grid), first + 1, 0)
        assertEquals("1 ${screen.getString(R.string.event_count)}", calendarView.findViewById<TextView>(R.id.txt_count).text.toString())
        val row = calendarView.findViewById<ViewGroup>(R.id.lllist).getChildAt(0)
        assertEquals("ประชุมเกษตรกร", row.findViewById<TextView>(R.id.txtTitle).text.toString())
        row.findViewById<View>(R.id.llitem).performClick()
        // Tapping the row starts an activity whose id extra names the added event, and launching
        // that same intent checks the detail title.
        val open = next(screen)
        assertEquals("event-now", open.getStringExtra("id"))
        val detail = launch(EventDetailActivity::class.java, open)
        assertEquals("ประชุมเกษตรกร", detail.findViewById<TextView>(R.id.txt_title).text.toString())

        screen.findViewById<View>(R.id.btn_mode_list).performClick()
        idle()
        val pager = (screen.supportFragmentManager.findFragmentByTag("EventPagerFragment") as EventPagerFragment)
        val tabs = pager.requireView().findViewById<TabLayout>(R.id.tab_promotion)
        assertEquals(3, tabs.tabCount)
        val lists = pager.childFragmentManager.fragments.filterIsInstance<EventListFragment>()
        val all = lists[0].requireView()
        val rv = all.findViewById<RecyclerView>(R.id.recyclerView)
        // The first tab's list holds every event, including the added one, while the second list
        // shows only two of them.
        assertEquals(listOf("อบรมอาสาปศุสัตว์", "งานวันเกษตรแห่งชาติ", "อบรมการเลี้ยงไก่ไข่", "ประชุมเกษตรกร"), titles(rv))
        assertEquals(listOf("อบรมอาสาปศุสัตว์", "อบรมการเลี้ยงไก่ไข่"), titles(lists[1].requireView().findViewById(R.id.recyclerView)))
        // The search runs on the keyboard's search action, not on typing; clearing the text
        // afterwards is expected to bring back the full list before sorting.
        all.findViewById<EditText>(R.id.txt_search).apply { setText("ขอนแก่น"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        idle()
        assertEquals(listOf("งานวันเกษตรแห่งชาติ"), titles(rv))
        all.findViewById<EditText>(R.id.txt_search).setText("")
        idle()
        all.findViewById<View>(R.id.btn_sort).performClick()
        idle()
        // The sort dialog is the first list's only child fragment, and its second row's button
        // applies the order checked below.
        val sort = lists[0].childFragmentManager.fragments.single().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        rows(sort)[1].findViewById<View>(R.id.btn_desc).performClick()
        idle()
        assertEquals(listOf("งานวันเกษตรแห่งชาติ", "ประชุมเกษตรกร", "อบรมการเลี้ยงไก่ไข่", "อบรมอาสาปศุสัตว์"), titles(rv))
        rows(rv)[0].findViewById<View>(R.id.btn_desc).performClick()
        // After sorting, the first row is event-2, so tapping it must start a screen for that id.
        assertEquals("event-2", next(screen).getStringExtra("id"))
    }

    @Test
    fun theRecommendedTabShowsOnlyPinnedEvents() {
        signIn("member", "member1234")
        (server.store.categories.getValue("event") as MutableList<JsonObject>).add(JsonObject().apply {
            addProperty("categoryCode", "แนะนำ"); addProperty("categoryName", "แนะนำ") })
        server.store.events[1].pin = 1
        val screen = launch(EventActivity::class.java)
        screen.findViewById<View>(R.id.btn_mode_list).performClick()
        idle()
        val pager = screen.supportFragmentManager.findFragmentByTag("EventPagerFragment") as EventPagerFragment
        pager.requireView().findViewById<TabLayout>(R.id.tab_promotion).getTabAt(3)!!.select()
        idle()
        // The pager adapter's instantiateItem gives the list fragment for position 3, the tab just
        // selected.
        val recommended = pager.requireView().findViewById<ViewPager>(R.id.viewpager).let { it.adapter!!.instantiateItem(it, 3) as EventListFragment }
        assertEquals(listOf("งานวันเกษตรแห่งชาติ"), titles(recommended.requireView().findViewById(R.id.recyclerView)))
    }
}
