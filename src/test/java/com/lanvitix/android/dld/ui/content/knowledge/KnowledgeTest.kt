/*
 * Drives the knowledge library screen against the test server. The first test checks each row's
 * title and media label, then taps the rows in turn to see how each media type opens: a web link,
 * an image dialog, a video preview screen and a PDF viewer. It then narrows the list by category
 * and reverses its order through their dialogs. The second test checks paging, the list after the
 * phone is turned and the empty view after a search that matches nothing.
 */
package com.lanvitix.android.dld.ui.content.knowledge

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.dialog.CategoryDialogFragment
import com.lanvitix.android.dld.common.dialog.SortDialogFragment
import com.lanvitix.android.dld.data.model.content.Knowledge
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.content.ContentTest
import com.lanvitix.android.dld.ui.preview.video.VideoPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class KnowledgeTest : ContentTest() {

    @Test
    fun theLibraryFiltersByCategorySortsAndOpensEachMediaType() {
        signIn("member", "member1234")
        val screen = launch(KnowledgeListActivity::class.java)
        val rv = screen.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("คลังความรู้ออนไลน์", "อินโฟกราฟิกอาหารไก่", "วิดีโอการรีดนม", "คู่มือวัคซีนโค", "การดูแลสัตว์ในหน้าฝน"), titles(rv))
        // The last row has no media label, so the expected list ends with an empty string after
        // the four type labels.
        assertEquals(listOf(R.string.kn_web, R.string.kn_Image, R.string.kn_video, R.string.kn_pdf).map { screen.getString(it) } + "",
            titles(rv, R.id.txt_rebel))

        val row = rows(rv)
        row[0].findViewById<View>(R.id.btn_desc).performClick()
        assertEquals("https://www.example.org/knowledge", next(screen).dataString)
        row[1].findViewById<View>(R.id.btn_desc).performClick()
        // The image row opens a dialog rather than an activity, so the dialog is checked and
        // dismissed before the next tap.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        row[2].findViewById<View>(R.id.btn_desc).performClick()
        val video = next(screen)
        assertEquals(VideoPreviewActivity::class.java.name, video.component!!.className)
        // Video and PDF addresses are both built from the server url, the mobileApp/download path,
        // the file name and the repository's current token.
        assertEquals("${server.url}mobileApp/download?file=kn2.mp4&token=${koin<CommonRepository>().getToken()}", video.getStringExtra("filePath"))
        assertEquals("online", video.getStringExtra("mode"))
        row[3].findViewById<View>(R.id.btn_desc).performClick()
        next(screen).let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("application/pdf", it.type)
            assertEquals("${server.url}mobileApp/download?file=kn1.pdf&token=${koin<CommonRepository>().getToken()}", it.dataString)
        }

        screen.findViewById<View>(R.id.btn_cate).performClick()
        idle()
        val cate = screen.supportFragmentManager.fragments.single { it is CategoryDialogFragment }
        val choices = rows(cate.requireView().findViewById(R.id.recyclerView))
        // The dialog lists an all-choice first and then each category; the third row keeps only
        // the two items filed under its category.
        assertEquals(listOf("ทั้งหมด", "สุขภาพสัตว์", "อาหารสัตว์"), choices.map { it.findViewById<TextView>(R.id.txt_cate).text.toString() })
        choices[2].findViewById<View>(R.id.btn_desc).performClick()
        idle()
        assertEquals(listOf("อินโฟกราฟิกอาหารไก่", "วิดีโอการรีดนม"), titles(rv))

        screen.findViewById<View>(R.id.btn_sort).performClick()
        idle()
        val sort = screen.supportFragmentManager.fragments.single { it is SortDialogFragment }
        // The second sort choice reverses the two filtered items.
        rows(sort.requireView().findViewById(R.id.recyclerView))[1].findViewById<View>(R.id.btn_desc).performClick()
        idle()
        assertEquals(listOf("วิดีโอการรีดนม", "อินโฟกราฟิกอาหารไก่"), titles(rv))
    }

    @Test
    fun theLibraryPagesTurnsWithThePhoneAndShowsAnEmptySearch() {
        signIn("member", "member1234")
        // The five stored items plus 25 copies make 30, so the first page shows 20 and scrolling
        // to the end loads the last 10.
        repeat(25) { i -> server.store.knowledge.add(server.store.gson.fromJson(server.store.gson.toJson(server.store.knowledge[0]), Knowledge::class.java).apply { id = "k-$i" }) }
        val turning = launchToTurn(KnowledgeListActivity::class.java)
        val first = turning.get().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(20, first.adapter!!.itemCount)
        scrollToEnd(first)
        assertEquals(30, first.adapter!!.itemCount)
        val screen = turn(turning)
        val rv = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // After the turn the rebuilt list shows 20 again rather than the 30 loaded before.
        assertEquals(20, rv.adapter!!.itemCount)

        screen.findViewById<TextView>(R.id.txt_search).apply { text = "ไม่มีเรื่องนี้"; onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) }
        idle()
        // A search with no match shows the dummy view as the empty state.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.dummy).visibility)
    }
}
