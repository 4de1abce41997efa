/*
 * Signs in as a member, opens the contact screen and checks that the department's name, phone, fax
 * and mail fields and its single map pin show the values the test server holds.
 */
package com.lanvitix.android.dld.ui.contact

import android.view.ViewGroup
import android.widget.TextView
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.ui.content.ContentTest
import org.junit.Assert.assertEquals
import org.junit.Test

class ContactTest : ContentTest() {

    @Test
    fun theDepartmentsDetailsAndItsPinShow() {
        signIn("member", "member1234")
        val screen = launch(ContactActivity::class.java)
        idle()
        assertEquals("กรมปศุสัตว์", screen.findViewById<TextView>(R.id.txt_name1).text.toString())
        assertEquals("02-000-0000", screen.findViewById<TextView>(R.id.txt_tel).text.toString())
        assertEquals("02-000-0002", screen.findViewById<TextView>(R.id.txt_fax).text.toString())
        assertEquals("contact@example.org", screen.findViewById<TextView>(R.id.txt_mail).text.toString())
        val map = screen.supportFragmentManager.findFragmentById(R.id.map)!!.requireView()
        // Walks the map's views level by level: each step takes the children of every ViewGroup in
        // the level, and generateSequence stops at the first empty level, so flatten yields every
        // view under the map and each TextView's text counts as a pin.
        val pins = generateSequence(listOf(map)) { level -> level.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map { g.getChildAt(it) } }.ifEmpty { null } }
            .flatten().filterIsInstance<TextView>().map { it.text.toString() }.toList()
        // A pin's text is its LatLng's toString, so exactly one pin at 13.7555, 100.5317 is
        // expected.
        assertEquals(listOf("LatLng(latitude=13.7555, longitude=100.5317)"), pins)
    }
}
