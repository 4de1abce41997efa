/*
 * Covers the volunteer farm workflow and the web and video screens around it: finding, adding and
 * editing farms, the rules that refuse a member, a bad ID card or missing fields, survey and
 * history pages in a WebView, the privacy page, and video playback. type and tap drive views by
 * id, and tap idles after each click so loads finish before the next step. farmsOf reads the
 * server through the API with the repository token, so saves are judged by what reached the
 * server, not by the screen.
 */
package com.lanvitix.android.dld.ui.form

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.lanvitix.android.dld.AppTest
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.WebViewActivity
import com.lanvitix.android.dld.ui.form.farm.FarmActivity
import com.lanvitix.android.dld.ui.form.farm.addedit.FarmAddEditActivity
import com.lanvitix.android.dld.ui.form.history.FormHistoryActivity
import com.lanvitix.android.dld.ui.main.MainActivity
import com.lanvitix.android.dld.ui.preview.video.VideoPreviewActivity
import com.lanvitix.android.dld.ui.user.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class FarmSurveyTest : AppTest() {

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** Taps the first row of the list dialog that the screen has open. */
    private fun FragmentActivity.pickFirst() {
        // The last DialogFragment is the one added most recently, so right after a picker button
        // is tapped it is the list that button opened.
        val dialog = supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The list is measured and laid out by hand so its rows get bound; without that,
        // findViewHolderForAdapterPosition finds no holder.
        list.measure(0, 0)
        list.layout(0, 0, 500, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_desc).performClick()
        idle()
    }

    /**
     * blockingGet waits for the call on the test thread, and data!! expects the response to carry
     * a body.
     */
    private fun farmsOf(idCard: String) = koin<Api>().getFarmIdCard(koin<CommonRepository>().token, idCard).blockingGet().data!!.content

    @Test
    fun aVolunteerFindsListsAddsAndEditsFarms() {
        signIn("volunteer", "volunteer1234")
        val main = launch(MainActivity::class.java)
        // For a volunteer, the second home tile is expected to start the farm list, whose intent
        // started() picks out for launch.
        main.tap(R.id.btn_home2)
        val farms = launch(FarmActivity::class.java, started(main, FarmActivity::class.java))
        assertEquals(1, farms.findViewById<RecyclerView>(R.id.recyclerView_farm).adapter!!.itemCount)
        farms.type(R.id.edit_search, "3500100000099")
        farms.tap(R.id.btn_search)
        assertEquals(1, farms.findViewById<RecyclerView>(R.id.recyclerView_farm).adapter!!.itemCount)

        farms.tap(R.id.btn_add_farm)
        val add = launch(FarmAddEditActivity::class.java, next(farms))
        add.type(R.id.txt_idcard, "1101700203450")
        add.type(R.id.txt_firstname, "สมชาย")
        add.type(R.id.txt_lastname, "ใจดี")
        add.type(R.id.txt_tel, "0811111111")
        add.type(R.id.txt_place, "ฟาร์มสมชาย")
        // Province, district and sub-district are picked in that order, each taking the first row
        // of the list its button opens.
        add.tap(R.id.btn_province)
        add.pickFirst()
        add.tap(R.id.btn_district)
        add.pickFirst()
        add.tap(R.id.btn_sub_district)
        add.pickFirst()
        // Permissions are granted before the picture button so the tap starts a picker for a
        // result, which the lines below answer.
        shadowOf(add.application).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        add.tap(R.id.btn_add_pic_lib)
        // A real 4x4 PNG is written to the cache so the Uri returned as the picked image points at
        // a file that decodes.
        val png = File(add.cacheDir, "farm.png")
        png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // receiveResult delivers RESULT_OK and the image Uri to the activity for the intent the
        // picture button started.
        shadowOf(add).receiveResult(shadowOf(add).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        idle()
        add.tap(R.id.btn_save)
        assertTrue(add.isFinishing)
        // single() holds only if exactly one farm was stored for this ID card; it must have the
        // first name typed and one picture.
        val added = farmsOf("1101700203450").single()
        assertEquals("สมชาย", added.ownerFirstName)
        assertEquals(1, added.picturesPath!!.size)

        // Opening the edit screen with the farm's id loads the stored values into the form.
        val edit = launch(FarmAddEditActivity::class.java, Intent().putExtra("id", added.id))
        assertEquals("ใจดี", edit.findViewById<EditText>(R.id.txt_lastname).text.toString())
        edit.type(R.id.txt_tel, "0822222222")
        val photos = edit.findViewById<RecyclerView>(R.id.recyclerView_image)
        photos.measure(0, 0)
        photos.layout(0, 0, 500, 1000)
        // Deleting the only photo before saving must leave the stored picture list empty rather
        // than absent.
        photos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imageView_del).performClick()
        edit.tap(R.id.btn_save)
        val edited = farmsOf("1101700203450").single()
        assertEquals("0822222222", edited.ownerPhone)
        assertTrue(edited.picturesPath!!.isEmpty())
    }

    @Test
    fun farmRulesRefuseNonVolunteersBadIdCardsAndMissingFields() {
        signIn("member", "member1234")
        // A member tapping the farm tile gets the alert_right toast instead of the farm list.
        launch(MainActivity::class.java).tap(R.id.btn_home2)
        assertEquals(koin<android.content.Context>().getString(R.string.alert_right), ShadowToast.getTextOfLatestToast())

        signIn("volunteer", "volunteer1234")
        val farms = launch(FarmActivity::class.java)
        // This ID card number is expected to be refused with alert_pid, while the one searched in
        // the first test is accepted.
        farms.type(R.id.edit_search, "3500100000098")
        farms.tap(R.id.btn_search)
        assertEquals(farms.getString(R.string.alert_pid), ShadowToast.getTextOfLatestToast())

        // Only the ID card is filled, so save stops at alert_fill and nothing is stored for that
        // number.
        val add = launch(FarmAddEditActivity::class.java)
        add.type(R.id.txt_idcard, "1101700203450")
        add.tap(R.id.btn_save)
        assertEquals(add.getString(R.string.alert_fill), ShadowToast.getTextOfLatestToast())
        assertTrue(farmsOf("1101700203450").isEmpty())
    }

    @Test
    fun aSurveyOpensItsPageForTheFarmAndClosesOnSuccess() {
        signIn("volunteer", "volunteer1234")
        // The farm id and code passed in are expected in the survey page's query, along with type
        // 3 for the third animal button and the session token.
        val animals = launch(AnimalActivity::class.java, Intent().putExtra("farmId", "farm-1").putExtra("farmCode", "F00001"))
        animals.tap(R.id.btn_animal3)
        val page = launch(WebViewActivity::class.java, next(animals))
        val web = page.findViewById<WebView>(R.id.webView)
        assertEquals("https://survey.example/app/operation-manage.html?farmId=farm-1&type=3&farmCode=F00001&token=${koin<CommonRepository>().token}",
            shadowOf(web).lastLoadedUrl)
        // Reporting that the success page finished loading is what closes the screen.
        shadowOf(web).webViewClient.onPageFinished(web, "http://devserver.example:8081/app-web/success.html")
        assertTrue(page.isFinishing)
    }

    @Test
    fun surveyHistorySearchesAndOpensARow() {
        signIn("volunteer", "volunteer1234")
        val history = launch(FormHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.recyclerView_formHistory)
        // Two history rows load at first; the search narrows them to SV-0002, whose row opens the
        // history page for survey-2 with the token.
        assertEquals(2, list.adapter!!.itemCount)
        history.type(R.id.edit_search, "SV-0002")
        history.tap(R.id.btn_search)
        assertEquals(1, list.adapter!!.itemCount)
        list.measure(0, 0)
        list.layout(0, 0, 500, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.linear_adapter).performClick()
        val page = launch(WebViewActivity::class.java, next(history))
        assertTrue(shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl.startsWith("https://survey.example/app/operation-history.html?id=survey-2&token="))
    }

    @Test
    fun thePrivacyPolicyOpensFromTheProfile() {
        signIn("member", "member1234")
        val profile = launch(ProfileActivity::class.java)
        profile.tap(R.id.btn_policy)
        val page = launch(WebViewActivity::class.java, next(profile))
        assertEquals("http://survey.example/app/policy.html", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // The policy page is shown without the footer.
        assertEquals(View.GONE, page.findViewById<View>(R.id.linear_footer).visibility)
    }

    @Test
    fun aVideoPlaysFullScreenFromTheFileHost() {
        signIn("member", "member1234")
        // getDownloadUrl builds the file URL under the test server, which the prefix check below
        // confirms.
        val url = koin<AppUtil>().getDownloadUrl("clip.mp4")
        val screen = Robolectric.buildActivity(VideoPreviewActivity::class.java, Intent().putExtra("filePath", url)).setup()
        val preview = screen.get()
        idle()
        val player = preview.findViewById<PlayerView>(R.id.videoView).player!!
        assertEquals(url, player.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertTrue(url.startsWith(server.url) && player.playWhenReady)

        // sent to the background and back, it goes on from where it was
        player.seekTo(600)
        // The controller takes the activity through leaving and returning, with restart between
        // stop and start as the platform orders those callbacks.
        screen.pause().stop().restart().start().resume()
        assertEquals(600, preview.findViewById<PlayerView>(R.id.videoView).player!!.currentPosition)
    }
}
