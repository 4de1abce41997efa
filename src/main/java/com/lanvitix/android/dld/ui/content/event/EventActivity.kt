/*
 * Hosts the event screen and swaps one container between a calendar fragment and a paged list
 * fragment. init loads whichever fragment the isCalendar flag selects, and the two mode buttons
 * flip that flag and reload. Each switch builds a fresh fragment instance instead of reusing the
 * one shown before.
 */
package com.lanvitix.android.dld.ui.content.event

import android.os.Bundle
import android.view.View
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.ui.BaseActivity
import com.lanvitix.android.dld.ui.content.event.calendar.EventCalendarFragment
import com.lanvitix.android.dld.ui.content.event.pager.EventPagerFragment
import kotlinx.android.synthetic.main.activity_event.*

class EventActivity : BaseActivity() {

    // Starts true, so the first load shows the calendar; only the two mode buttons change it.
    private var isCalendar: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event)
        initActivity()
    }

    override fun init() {
        loadFragment()
    }

    override fun setObserver() {

    }

    override fun setViewListener() {
        // Each button hides itself and shows the other, so only the button for the mode that is
        // not on screen stays visible.
        btn_mode_calendar.setOnClickListener {
            isCalendar = true
            btn_mode_calendar.visibility = View.GONE
            btn_mode_list.visibility = View.VISIBLE
            loadFragment()
        }

        btn_mode_list.setOnClickListener {
            isCalendar = false
            btn_mode_calendar.visibility = View.VISIBLE
            btn_mode_list.visibility = View.GONE
            loadFragment()
        }
    }

    // replace removes whatever fragment sits in the container, and commitAllowingStateLoss lets
    // the swap run even after state was saved, in which case the swap may not survive a restore.
    private fun loadFragment() {
        if (isCalendar) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, EventCalendarFragment.newInstance(), "EventCalendarFragment")
                .commitAllowingStateLoss()
        } else {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, EventPagerFragment.newInstance(), "EventPagerFragment")
                .commitAllowingStateLoss()
        }

    }
}
