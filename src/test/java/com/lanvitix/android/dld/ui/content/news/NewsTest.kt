/*
 * Drives the news screens through Robolectric against the test server's store, checking tab
 * labels, per-tab lists, search, sort, paging and the detail screen a row opens. Each test signs
 * in first and may change server.store before launching, so the screen loads the changed data.
 * idle() follows each action that loads, so the assertions see the settled list. The first tab
 * lists every item and the third tab only its own category; a fourth tab appears only when the
 * store gains one more category.
 */
package com.lanvitix.android.dld.ui.content.news

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.dialog.SortDialogFragment
import com.lanvitix.android.dld.data.model.content.News
import com.lanvitix.android.dld.ui.content.ContentTest
import com.lanvitix.android.dld.ui.content.news.detail.NewsDetailActivity
import com.lanvitix.android.dld.ui.content.news.list.NewsListFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class NewsTest : ContentTest() {

    @Test
    fun aMemberBrowsesNewsByTabSearchAndSortThenReadsOne() {
        signIn("member", "member1234")
        // The first seeded item gets a button and a video id before launch, so the detail screen
        // opened later for news-1 has a labelled button and a visible video container to check.
        server.store.news[0].apply { buttonUrl = "https://www.example.org/apply"; buttonName = "สมัคร"; youtube = "yt-1" }
        val screen = launch(NewsActivity::class.java)
        val tabs = screen.findViewById<TabLayout>(R.id.tab_promotion)
        assertEquals(listOf("ทั้งหมด", "ข่าวประชาสัมพันธ์", "ข่าวโรคระบาด"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.txt_tab).text.toString() })
        // The list fragments are expected in tab order, so index 0 is the all-items list and index
        // 2 the third tab's list.
        val fragments = screen.supportFragmentManager.fragments.filterIsInstance<NewsListFragment>()
        val all = fragments[0].requireView()
        val rv = all.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("ตลาดนัดโคกระบือ", "เฝ้าระวังโรคลัมปี สกิน", "เปิดรับสมัครอาสาปศุสัตว์"), titles(rv))
        assertEquals(listOf("เฝ้าระวังโรคลัมปี สกิน"), titles(fragments[2].requireView().findViewById(R.id.recyclerView)))
        // Selecting a tab must move the ViewPager to the same index; going back to tab 0 keeps the
        // later search and sort steps on the list held in rv.
        tabs.getTabAt(2)!!.select()
        assertEquals(2, screen.findViewById<ViewPager>(R.id.viewpager).currentItem)
        tabs.getTabAt(0)!!.select()
        idle()

        // The expected hit's title does not contain the query, so the search is expected to match
        // on more than titles; here it is sent through the keyboard's search action, not the
        // button.
        all.findViewById<EditText>(R.id.txt_search).setText("วัคซีน")
        all.findViewById<EditText>(R.id.txt_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        assertEquals(listOf("เฝ้าระวังโรคลัมปี สกิน"), titles(rv))
        // Clearing the field, with no search action, must by itself bring back all three items.
        all.findViewById<EditText>(R.id.txt_search).setText("")
        idle()
        assertEquals(3, titles(rv).size)

        all.findViewById<View>(R.id.btn_sort).performClick()
        idle()
        // Sort opens its dialog as the list fragment's only child fragment; the first row's
        // descending button puts news-1 first, and that row shows the recommend badge.
        val sort = fragments[0].childFragmentManager.fragments.single() as SortDialogFragment
        rows(sort.requireView().findViewById(R.id.recyclerView))[0].findViewById<View>(R.id.btn_desc).performClick()
        idle()
        assertEquals("เปิดรับสมัครอาสาปศุสัตว์", titles(rv)[0])
        assertEquals(View.VISIBLE, rows(rv)[0].findViewById<View>(R.id.img_recommend).visibility)

        // The row tap is expected to start the detail screen with the item id as the "id" extra;
        // launching with that same intent then loads the item.
        rows(rv)[0].findViewById<View>(R.id.btn_desc).performClick()
        val open = next(screen)
        assertEquals(NewsDetailActivity::class.java.name, open.component!!.className)
        assertEquals("news-1", open.getStringExtra("id"))
        val detail = launch(NewsDetailActivity::class.java, open)
        assertEquals("เปิดรับสมัครอาสาปศุสัตว์", detail.findViewById<TextView>(R.id.txt_title).text.toString())
        // The read count is the read label, the number, then the count label, joined by single
        // spaces; for this item the number is 13.
        assertEquals("${detail.getString(R.string.read_content)} 13 ${detail.getString(R.string.count)}",
            detail.findViewById<TextView>(R.id.txt_view_c).text.toString())
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.recyclerView_image).adapter!!.itemCount)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.youtube_container).visibility)
        detail.findViewById<TextView>(R.id.btn_readmore_detail).apply { assertEquals("สมัคร", text.toString()) }.performClick()
        // The labelled button opens its URL with ACTION_VIEW; the cover tap after it has no
        // assertion, so it only has to finish without throwing.
        assertEquals(Intent.ACTION_VIEW, next(detail).action)
        detail.findViewById<View>(R.id.img_cover).performClick()
        idle()
    }

    @Test
    fun theNewsListPagesShowsEmptyAndReportsAFailure() {
        signIn("member", "member1234")
        val base = server.store.news[2]
        // Each extra item is a Gson round-trip copy of the third item, so it is a separate object
        // with its own id and title; 3 seeded plus 25 copies gives 28.
        repeat(25) { i -> server.store.news.add(server.store.gson.fromJson(server.store.gson.toJson(base), News::class.java).apply { id = "more-$i"; title = "ข่าว $i" }) }
        val screen = launch(NewsActivity::class.java)
        val all = screen.supportFragmentManager.fragments.filterIsInstance<NewsListFragment>()[0].requireView()
        val rv = all.findViewById<RecyclerView>(R.id.recyclerView)
        // One page holds 20 items: 20 show at first, and scrolling to the end loads the other 8
        // for 28.
        assertEquals(20, rv.adapter!!.itemCount)
        scrollToEnd(rv)
        assertEquals(28, rv.adapter!!.itemCount)

        all.findViewById<EditText>(R.id.txt_search).setText("ไม่มีข่าวนี้")
        // A search with no hits must hide the list and show the dummy view in its place.
        all.findViewById<View>(R.id.btn_search).performClick()
        idle()
        assertEquals(View.VISIBLE, all.findViewById<View>(R.id.dummy).visibility)
        assertEquals(View.GONE, rv.visibility)

        // With the server stopped the same search fails, and the toast expected is the
        // incomplete_form string.
        server.stop()
        all.findViewById<View>(R.id.btn_search).performClick()
        idle()
        assertEquals(screen.getString(R.string.incomplete_form), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theRecommendedTabShowsPinnedNewsAndTheListTurnsWithThePhoneAfterItsSecondPage() {
        signIn("member", "member1234")
        (server.store.categories.getValue("news") as MutableList<JsonObject>).add(JsonObject().apply {
            addProperty("categoryCode", "แนะนำ"); addProperty("categoryName", "แนะนำ") })
        // With the category added above and the 25 copies, the screen gets a fourth tab, index 3,
        // that lists only the one recommended item, and the all-items list has 28 entries.
        repeat(25) { i -> server.store.news.add(server.store.gson.fromJson(server.store.gson.toJson(server.store.news[2]), News::class.java).apply { id = "more-$i"; title = "ข่าว $i" }) }
        val screen = launchToTurn(NewsActivity::class.java)
        // screen.get() is re-read on every call, so after turn the lookup reaches the recreated
        // activity's pager; instantiateItem is used to fetch the list fragment for a position.
        fun list(position: Int) = screen.get().findViewById<ViewPager>(R.id.viewpager).let {
            (it.adapter!!.instantiateItem(it, position) as NewsListFragment).requireView().findViewById<RecyclerView>(R.id.recyclerView) }
        screen.get().findViewById<TabLayout>(R.id.tab_promotion).getTabAt(3)!!.select()
        idle()
        assertEquals(listOf("เปิดรับสมัครอาสาปศุสัตว์"), titles(list(3)))
        screen.get().findViewById<TabLayout>(R.id.tab_promotion).getTabAt(0)!!.select()
        idle()
        scrollToEnd(list(0))
        assertEquals(28, list(0).adapter!!.itemCount)

        // After turning, the first tab starts over at one page of 20 instead of keeping the 28
        // loaded before.
        turn(screen)
        assertEquals(20, list(0).adapter!!.itemCount)
    }
}
