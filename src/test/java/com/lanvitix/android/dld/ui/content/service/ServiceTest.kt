/*
 * Walks the service-place screens: the pager fragment's two category tabs and their lists, search,
 * the place detail with phone, website and coordinates, the navigation intent, and map mode whose
 * pins open a place. Fragments are reached by the tags the activity gives them and through the
 * pager's and map container's child fragment managers, so the lookups follow that nesting.
 */
package com.lanvitix.android.dld.ui.content.service

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.ui.content.ContentTest
import com.lanvitix.android.dld.ui.content.service.detail.ServiceDetailActivity
import com.lanvitix.android.dld.ui.content.service.list.ServiceListFragment
import com.lanvitix.android.dld.ui.content.service.mapcate.ServiceMapCateFragment
import com.lanvitix.android.dld.ui.content.service.mapcate.map.ServiceMapFragment
import com.lanvitix.android.dld.ui.content.service.pager.ServicePagerFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class ServiceTest : ContentTest() {

    @Test
    fun aMemberFindsPlacesByListAndMapAndOpensOne() {
        signIn("member", "member1234")
        val screen = launch(ServiceActivity::class.java)
        val pager = screen.supportFragmentManager.findFragmentByTag("ServicePagerFragment") as ServicePagerFragment
        val tabs = pager.requireView().findViewById<TabLayout>(R.id.tab_promotion)
        assertEquals(listOf("สำนักงานปศุสัตว์", "ด่านกักกันสัตว์"), (0 until tabs.tabCount).map {
            tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.txt_tab).text.toString() })
        // The list fragments are expected in tab order, so lists[0] is the first category and
        // lists[1] the second.
        val lists = pager.childFragmentManager.fragments.filterIsInstance<ServiceListFragment>().map { it.requireView() }
        val rv = lists[0].findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("สำนักงานปศุสัตว์จังหวัดเชียงใหม่", "กรมปศุสัตว์"), titles(rv, R.id.txt_name))
        assertEquals(listOf("ด่านกักกันสัตว์ขอนแก่น"), titles(lists[1].findViewById(R.id.recyclerView), R.id.txt_name))
        // The expected hit's name does not contain the query, so the search is expected to match
        // on another field of the place.
        lists[0].findViewById<EditText>(R.id.txt_search).setText("ราชเทวี")
        lists[0].findViewById<View>(R.id.btn_search).performClick()
        idle()
        assertEquals(listOf("กรมปศุสัตว์"), titles(rv, R.id.txt_name))
        assertEquals(View.VISIBLE, rows(rv)[0].findViewById<View>(R.id.img_recommend).visibility)
        rows(rv)[0].findViewById<View>(R.id.btn_place).performClick()
        val open = next(screen)
        assertEquals("svc-1", open.getStringExtra("id"))

        val detail = launch(ServiceDetailActivity::class.java, open)
        assertEquals("02-000-0000", detail.findViewById<TextView>(R.id.txt_tel).text.toString())
        assertEquals("www.example.org", detail.findViewById<TextView>(R.id.txt_website).text.toString())
        // Coordinates show as latitude, comma, space, longitude, while the navigation intent below
        // joins the same pair with no space.
        assertEquals("13.7555, 100.5317", detail.findViewById<TextView>(R.id.txt_lat_lng).text.toString())
        detail.findViewById<View>(R.id.btn_open_map).performClick()
        next(detail).let {
            assertEquals("google.navigation:q=13.7555,100.5317", it.dataString)
            // Setting the maps package on the intent sends it to that app alone.
            assertEquals("com.google.android.apps.maps", it.`package`)
        }

        // Map mode swaps in the fragment tagged ServiceMapCateFragment, which holds exactly one
        // ServiceMapFragment child.
        screen.findViewById<View>(R.id.btn_mode_map).performClick()
        idle(1)
        val mapCate = screen.supportFragmentManager.findFragmentByTag("ServiceMapCateFragment") as ServiceMapCateFragment
        val map = mapCate.childFragmentManager.fragments.filterIsInstance<ServiceMapFragment>().single()
        idle(1)
        // Walks the pin container level by level: each step gathers the children of every
        // ViewGroup in the level before, and the sequence stops when a level comes out empty;
        // flattening all levels and keeping the TextViews gives every pin label.
        val pins = map.requireView().findViewById<ViewGroup>(R.id.ll_map).let { ll ->
            generateSequence(listOf<View>(ll)) { level -> level.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map { g.getChildAt(it) } }.ifEmpty { null } }
                .flatten().filterIsInstance<TextView>().toList()
        }
        // One pin is expected, with the place name and its type on two lines, even though the
        // first list tab shows two places; tapping it opens svc-2.
        assertEquals(listOf("สำนักงานปศุสัตว์จังหวัดเชียงใหม่\nปศุสัตว์จังหวัด"), pins.map { it.text.toString().trim() })
        pins[0].performClick()
        assertEquals("svc-2", next(screen).getStringExtra("id"))
    }
}
