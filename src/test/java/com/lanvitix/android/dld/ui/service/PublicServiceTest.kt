/*
 * Checks the public-service link screen against the links held in the server's store. It covers
 * the order of the list, that a row's button opens its link, paging as the list scrolls, and the
 * empty view when the store has no links at all.
 */
package com.lanvitix.android.dld.ui.service

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.ui.content.ContentTest
import org.junit.Assert.assertEquals
import org.junit.Test

class PublicServiceTest : ContentTest() {

    @Test
    fun theEnabledLinksShowInOrderPageAndOpen() {
        signIn("member", "member1234")
        // Adds a copy of the first link with a new id, no image and sequence 5. The expected
        // titles place it third, after the links already in the store.
        server.store.webLinks.add(server.store.webLinks[0].copy(id = "web-4", title = "ตรวจสอบใบอนุญาต", image = null, sequence = 5))
        val screen = launch(PublicServiceActivity::class.java)
        val rv = screen.findViewById<RecyclerView>(R.id.recyclerView_publicService)
        assertEquals(listOf("ขออนุญาตเคลื่อนย้ายสัตว์", "ขึ้นทะเบียนเกษตรกร", "ตรวจสอบใบอนุญาต"), titles(rv, R.id.title_publicService))
        rows(rv)[1].findViewById<View>(R.id.btn_publicService).performClick()
        assertEquals("https://www.example.org/farmer", next(screen).dataString)

        repeat(30) { i -> server.store.webLinks.add(server.store.webLinks[0].copy(id = "w-$i", sequence = 10 + i)) }
        val again = launch(PublicServiceActivity::class.java)
        val list = again.findViewById<RecyclerView>(R.id.recyclerView_publicService)
        // There are 33 links in all: the three shown above plus the 30 just added. The first load
        // shows 25 of them, and scrolling to the end loads the other 8.
        assertEquals(25, list.adapter!!.itemCount)
        scrollToEnd(list)
        assertEquals(33, list.adapter!!.itemCount)
    }

    @Test
    fun noLinksShowTheEmptyView() {
        signIn("member", "member1234")
        server.store.webLinks.clear()
        val screen = launch(PublicServiceActivity::class.java)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.dummy).visibility)
    }
}
