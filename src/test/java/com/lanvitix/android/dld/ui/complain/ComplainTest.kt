/*
 * Drives the complaint screens from end to end against the test server: the menu and its gates,
 * filing with media, the member's history with paging, cancelling and rating, the detail screens
 * with playback, comments, the staff inbox filters, and status changes. Each test seeds data
 * through the ComplainSteps helpers, using member-token and staff-token for the two roles. It then
 * acts on views as a user would and checks both the screen and server.store. The helpers call
 * idle() after each tap so that queued main-looper work finishes before the assertions run.
 */
package com.lanvitix.android.dld.ui.complain

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.complain.add.AddComplainActivity
import com.lanvitix.android.dld.ui.complain.detail.comment.CommentActivity
import com.lanvitix.android.dld.ui.complain.detail.staff.ComplainDetailStaffActivity
import com.lanvitix.android.dld.ui.complain.detail.user.ComplainDetailActivity
import com.lanvitix.android.dld.ui.complain.history.ComplainHistoryActivity
import com.lanvitix.android.dld.ui.complain.inbox.ComplainInboxActivity
import com.lanvitix.android.dld.ui.main.MainActivity
import com.lanvitix.android.dld.ui.preview.video.VideoPreviewActivity
import com.lanvitix.android.dld.ui.user.editprofile.EditProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

class ComplainTest : ComplainSteps() {

    @Test
    fun theMenuOffersFiveTypesHistoryAndTheInboxOnlyToApprovedStaff() {
        signIn("member", "member1234")
        val main = launch(MainActivity::class.java)
        // Home button 1 opens the complaint menu. started() returns the intent it sent, and the
        // menu is launched with that intent so it gets the same extras.
        click(main, R.id.btn_home1)
        val menuIntent = started(main, ComplainActivity::class.java)
        val menu = launch(ComplainActivity::class.java, menuIntent)
        // A member has no staff rights, so the inbox button stays hidden.
        assertEquals(View.GONE, menu.findViewById<View>(R.id.btn_complainInbox).visibility)
        click(menu, R.id.btn_complain3)
        // The third type button opens the form with type "complain3".
        assertEquals("complain3", started(menu, AddComplainActivity::class.java).getStringExtra("type"))
        click(menu, R.id.btn_complainHistory)
        started(menu, ComplainHistoryActivity::class.java)

        // without a phone number the app offers the profile editor instead
        server.store.accounts.first { it.profile.userName == "member" }.profile.phoneNumber = ""
        // The test signs in again after editing the store, so the session carries the empty phone
        // number.
        signIn("member", "member1234")
        val again = launch(MainActivity::class.java)
        click(again, R.id.btn_home1)
        // answerDialog returns the alert's message and taps its positive button, which leads to
        // the profile editor.
        assertEquals(again.getString(R.string.alert_req_info_complain), answerDialog())
        started(again, EditProfileActivity::class.java)

        signIn("staff", "staff1234")
        val staffMenu = launch(ComplainActivity::class.java)
        // For staff, the same menu shows the inbox button, and it opens ComplainInboxActivity.
        assertEquals(View.VISIBLE, staffMenu.findViewById<View>(R.id.btn_complainInbox).visibility)
        click(staffMenu, R.id.btn_complainInbox)
        started(staffMenu, ComplainInboxActivity::class.java)
    }

    @Test
    fun aMemberFilesAComplaintWithPhotosVideoAndVoice() {
        grantAll()
        signIn("member", "member1234")
        val form = launch(AddComplainActivity::class.java, Intent().putExtra("type", "complain1"))
        // fillForm picks the first category and fills in the detail, the place and the first
        // province, second district and first sub-district rows.
        fillForm(form)
        assertEquals("สัตว์ป่วย", form.findViewById<TextView>(R.id.txt_cate).text.toString())
        // The zip code is filled in from the chosen sub-district, with no typing.
        assertEquals("10400", form.findViewById<TextView>(R.id.txt_zipcode).text.toString())
        form.findViewById<CheckBox>(R.id.chk_private).isChecked = true

        click(form, R.id.btn_add_pic_lib)
        // The gallery returns two photos in ClipData, and the camera returns a third through
        // setData.
        val picked = android.content.ClipData.newRawUri("", photo("a.jpg")).apply { addItem(android.content.ClipData.Item(photo("b.jpg"))) }
        answer(form, Intent().apply { clipData = picked })
        click(form, R.id.btn_add_pic_cam)
        answer(form, Intent().setData(photo("c.jpg")))
        val grid = form.findViewById<RecyclerView>(R.id.recyclerView_image)
        // The delete icon of row 1 removes one of the three photos, so two rows still show a
        // delete icon.
        tapRow(grid, 1, R.id.imageView_del)
        assertEquals(2, (0 until grid.adapter!!.itemCount).count { grid.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<View>(R.id.imageView_del)?.visibility == View.VISIBLE })

        click(form, R.id.btn_pick_video)
        answer(form, Intent().setData(file("clip.mp4", 4096)))
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.llvideo).visibility)

        // The first tap starts recording and idle(3) lets it run. The test writes 2048 bytes at
        // the path AppUtil builds for the recording, and then the second tap stops it.
        click(form, R.id.btn_record)
        idle(3)
        val voice = java.io.File(koin<com.lanvitix.android.dld.common.util.AppUtil>().createFilePath("complain_audio.m4a")).apply { writeBytes(ByteArray(2048)) }
        click(form, R.id.btn_record)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.llaudio).visibility)
        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // it. Here that is 3000 ms for the voice file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.path), ShadowMediaPlayer.MediaInfo(3_000, 0))
        val play = form.findViewById<ImageView>(R.id.img_play)
        play.performClick()
        // The play button switches its icon between stop and play on each tap.
        assertEquals(R.mipmap.voice_stop_ac, shadowOf(play.drawable).createdFromResId)
        play.performClick()
        assertEquals(R.mipmap.voice_play2_ac, shadowOf(play.drawable).createdFromResId)

        click(form, R.id.btn_send)
        // idle(1) lets the send finish, so that the success popup is showing.
        idle(1)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(form.getString(R.string.ac_success), dialog.findViewById<TextView>(R.id.txt_desc_popup).text.toString())
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(form.isFinishing)

        // The server's copy shows that type "complain1" became title "1" and the first category
        // became "101". The sub-district code and the private flag are also stored, and only the
        // two kept photos were sent.
        val sent = api().getHistoryComplain("member-token", 0, 20).blockingGet().data!!.content!!.single()
        assertEquals("1", sent.title)
        assertEquals(arrayListOf("101"), sent.category)
        assertEquals("103701", sent.subDistrictCode)
        assertEquals(true, sent.flgPrivate)
        assertEquals(2, sent.picturesPath!!.size)
        assertTrue(sent.videoPath!!.isNotEmpty() && sent.audioPath!!.isNotEmpty())
    }

    @Test
    fun myHistoryShowsStatusPagesAndRefreshes() {
        signIn("member", "member1234")
        // One complaint at status 1, then 20 more, makes 21 in all. The first page holds 20, and
        // the newest is on top, so the first one appears only after paging.
        val first = filed("เรื่องแรก", 1)
        repeat(20) { filed("เรื่องที่ $it") }
        val history = launch(ComplainHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(20, list.adapter!!.itemCount)
        // A new complaint, status 0, shows comp_st_status1 in its row.
        assertEquals(history.getString(R.string.comp_st_status1), text(rows(list)[0], R.id.txt_status))

        // Scrolling to the end loads the second page, which holds the one remaining complaint.
        scrollToEnd(list)
        val all = rows(list)
        assertEquals(21, all.size)
        val row = all.single { text(it, R.id.txt_no) == first.complainId }
        // The first complaint, at status 1, shows comp_st_status2.
        assertEquals(history.getString(R.string.comp_st_status2), text(row, R.id.txt_status))
        assertEquals("เรื่องแรก", text(row, R.id.txt_desc))

        filed("เรื่องใหม่")
        // Pulling to refresh after a new filing reloads a single page of 20, with the new
        // complaint on top.
        pull(history.findViewById(R.id.swipe_container))
        assertEquals(20, list.adapter!!.itemCount)
        assertEquals("เรื่องใหม่", text(rows(list)[0], R.id.txt_desc))
    }

    @Test
    fun aNewComplaintIsCancelledWithAReason() {
        signIn("member", "member1234")
        val mine = filed("แจ้งผิดเรื่อง")
        val history = launch(ComplainHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        // The cancel button asks for a reason. Confirming with the field empty only shows the
        // warning_remark toast.
        tapRow(list, 0, R.id.btn_delete)
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(history.getString(R.string.warning_remark), ShadowToast.getTextOfLatestToast())

        tapRow(list, 0, R.id.btn_delete)
        val reason = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(reason).view as EditText).setText("ส่งซ้ำ")
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val row = rows(history.findViewById(R.id.recyclerView))[0]
        // Once cancelled, the row shows the cancelled status and loses its cancel button. The
        // reason is stored as the remark of the last status entry.
        assertEquals("ยกเลิก / ไม่ดำเนินการ", text(row, R.id.txt_status))
        assertEquals(View.GONE, row.findViewById<View>(R.id.btn_delete).visibility)
        assertEquals("ส่งซ้ำ", api().getHistoryComplainById("member-token", mine.id).blockingGet().data!!.content!![0].statusComplains!!.last().remark)
    }

    @Test
    fun finishedComplaintsAreRatedFromThePromptAndTheRow() {
        signIn("member", "member1234")
        // Both complaints are finished (status 3) and unrated, so the rating popup opens at launch
        // with one of them. The test does not assume which one, so it compares the numbers as
        // sets.
        val older = filed("เรื่องเก่า", 3)
        val newer = filed("เรื่องใหม่", 3)
        val history = launch(ComplainHistoryActivity::class.java)
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.llpopup_rating).visibility)
        val shown = text(history.window.decorView, R.id.txt_popup_no)
        // Four stars plus a comment. After the success dialog, the popup moves on to the other
        // unrated complaint.
        history.findViewById<View>(R.id.btn_star4).performClick()
        history.findViewById<EditText>(R.id.txt_comment).setText("รวดเร็วดี")
        click(history, R.id.btn_send)
        assertEquals(history.getString(R.string.comp_rating_success), answerDialog())
        // the next unrated one is offered; closed here, then rated from its row's button
        val next = text(history.window.decorView, R.id.txt_popup_no)
        assertEquals(setOf(older.complainId, newer.complainId), setOf(shown, next))
        // The popup is closed, then opened again for the same complaint from its row's rating
        // button.
        click(history, R.id.popup_close)
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        val index = rows(list).indexOfFirst { text(it, R.id.txt_no) == next }
        tapRow(list, index, R.id.btn_rating)
        assertEquals(next, text(history.window.decorView, R.id.txt_popup_no))
        history.findViewById<View>(R.id.btn_star2).performClick()
        click(history, R.id.btn_send)
        answerDialog()
        // With both rated, the popup is gone and every row shows the rating-finished badge. The
        // server stores the rates as the strings "4" and "2".
        assertEquals(View.GONE, history.findViewById<View>(R.id.llpopup_rating).visibility)
        rows(list).forEach { assertEquals(View.VISIBLE, it.findViewById<View>(R.id.btn_ratingFinished).visibility) }
        val rates = api().getHistoryComplain("member-token", 0, 20).blockingGet().data!!.content!!.associate { it.complainId to it.rate?.rate }
        assertEquals(mapOf(shown to "4", next to "2"), rates)
    }

    @Test
    fun theOwnerSeesTheDetailWithTimelineRemarkPicturesVideoAndVoice() {
        signIn("member", "member1234")
        // finishedWithMedia files two photos, a video and a voice note, then staff bring the
        // complaint to status 3 with a remark and a photo.
        val c = finishedWithMedia()
        val detail = launch(ComplainDetailActivity::class.java, Intent().putExtra("id", c.id))
        val screen = detail.window.decorView
        assertEquals(c.complainId, text(screen, R.id.txt_card_no))
        assertEquals(detail.getString(R.string.complain_cate2), text(screen, R.id.txt_cate))
        assertEquals("ไข้หวัดนก", text(screen, R.id.txt_subCate))
        assertEquals("ดำเนินการเสร็จสิ้น", text(screen, R.id.txt_card_status))
        // At status 3 the third timeline step shows comp_st_status4, and the remark line ends with
        // the staff remark.
        assertEquals(detail.getString(R.string.comp_st_status4), text(screen, R.id.txt_status3))
        assertTrue(text(screen, R.id.txt_statusDate2).isNotEmpty())
        assertTrue(text(screen, R.id.txt_statusRemark).endsWith("ฉีดวัคซีนแล้ว"))
        // The status section holds the staff photo. The image list holds one item, although two
        // photos were filed.
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.recyclerView_imageStatus).adapter!!.itemCount)
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.recyclerView_image).adapter!!.itemCount)

        // Tapping the cover image and the list row each opens a dialog, so two dialogs are shown.
        detail.findViewById<View>(R.id.llimage).findViewById<View>(R.id.img_cover).performClick()
        tapRow(detail.findViewById(R.id.recyclerView_image), 0, R.id.llpic)
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        click(detail, R.id.llvideo)
        val video = started(detail, VideoPreviewActivity::class.java)
        // The video opens the preview in "online" mode, with a URL on the test server.
        assertEquals("online", video.getStringExtra("mode"))
        assertTrue(video.getStringExtra("filePath")!!.startsWith(server.url))

        val audio = koin<com.lanvitix.android.dld.common.util.AppUtil>().getDownloadUrl(c.audioPath!!)
        // The voice is registered by its download URL, which AppUtil builds, with 60 s of length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val play = detail.findViewById<ImageView>(R.id.img_play)
        val pause = detail.findViewById<ImageView>(R.id.img_pause)
        // Play enables pause and pause disables it. A second play tap while playing stops the
        // voice, which disables pause and resets the time to "00:00".
        play.performClick()
        idle(2)
        assertTrue(pause.isEnabled)
        pause.performClick()
        assertEquals(false, pause.isEnabled)
        play.performClick()
        assertTrue(pause.isEnabled)
        play.performClick()
        assertEquals(false, pause.isEnabled)
        assertEquals("00:00", text(screen, R.id.txt_audio_time))
    }

    @Test
    fun commentsAreReadPagedAndPostedWithPhotosAndTheCountGoesBack() {
        grantAll()
        signIn("member", "member1234")
        val c = filed("มีกลิ่นเหม็น", 1)
        // Eleven staff comments, so the button reads "(11)" plus the label.
        repeat(11) { api().addCommentNoPart("staff-token", c.complainId, "ความเห็นที่ $it").blockingGet() }
        val detail = launch(ComplainDetailActivity::class.java, Intent().putExtra("id", c.id))
        assertEquals("(11) " + detail.getString(R.string.comment2), text(detail.window.decorView, R.id.txt_btnComment))
        click(detail, R.id.btn_comment)
        // The test keeps the result request, so that the comment screen's result can be fed back
        // to the detail screen later.
        val ask = shadowOf(detail).nextStartedActivityForResult
        val comments = launch(CommentActivity::class.java, ask.intent)
        val list = comments.findViewById<RecyclerView>(R.id.recyclerView_comment)
        // The first page holds 10 comments, scrolling adds the 11th, and loading is false once the
        // last page has arrived.
        assertEquals(10, list.adapter!!.itemCount)
        scrollToEnd(list)
        assertEquals(11, list.adapter!!.itemCount)
        assertEquals(false, comments.commentViewModel.loading.value)

        click(comments, R.id.btn_image)
        answer(comments, Intent().apply { clipData = android.content.ClipData.newRawUri("", photo("x.jpg")).apply { addItem(android.content.ClipData.Item(photo("y.jpg"))) } })
        // a third photo: the picker hands back the kept selection with it
        click(comments, R.id.btn_image)
        // The second pick returns x, y and z. The post carries 3 photos, not 5, so the kept photos
        // are not added twice.
        answer(comments, Intent().apply { clipData = android.content.ClipData.newRawUri("", photo("x.jpg")).apply { addItem(android.content.ClipData.Item(photo("y.jpg"))); addItem(android.content.ClipData.Item(photo("z.jpg"))) } })
        comments.findViewById<EditText>(R.id.edit_comment).setText("ขอบคุณครับ")
        click(comments, R.id.btn_comment)
        // The text field is cleared once the comment has been posted.
        assertEquals("", comments.findViewById<EditText>(R.id.edit_comment).text.toString())
        val mine = api().getComment("member-token", null, c.complainId, null, "1", null, 1, 10).blockingGet().data!!.content!!.last()
        assertEquals("ขอบคุณครับ", mine.description)
        assertEquals(3, mine.picturesPath!!.size)

        val result = shadowOf(comments).resultIntent
        // The detail screen receives the comment screen's result code and intent, and its count
        // goes to "(12)".
        shadowOf(detail).receiveResult(ask.intent, shadowOf(comments).resultCode, result)
        assertEquals("(12) " + detail.getString(R.string.comment2), text(detail.window.decorView, R.id.txt_btnComment))

        // the next comment's picker starts empty, and a photo sent before may go again
        click(comments, R.id.btn_image)
        // A single photo x, sent before, is picked again. The post carries just that one, so the
        // earlier selection was dropped.
        answer(comments, Intent().setData(photo("x.jpg")))
        comments.findViewById<EditText>(R.id.edit_comment).setText("รูปเดิมอีกครั้ง")
        click(comments, R.id.btn_comment)
        assertEquals(1, api().getComment("member-token", null, c.complainId, null, "1", null, 1, 10).blockingGet().data!!.content!!.last().picturesPath!!.size)
    }

    @Test
    fun theStaffInboxFiltersAndPagesAndARowOpensTheStaffDetail() {
        signIn("staff", "staff1234")
        val old = filed("วัวหายจากคอก")
        // The first complaint is backdated 40 days (86,400,000 ms per day), written in the date
        // format the store uses.
        server.store.complains.first { it.id == old.id }.createDate =
            java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXX", java.util.Locale.US).format(java.util.Date(System.currentTimeMillis() - 40L * 86_400_000))
        filed("ลักลอบขนหมู", 1, "3")
        // With the type-3 complaint at status 1 and ten more, there are 12 in all. The count reads
        // 12, while the first page holds 10.
        repeat(10) { filed("เรื่องที่ $it") }
        val inbox = launch(ComplainInboxActivity::class.java)
        val list = inbox.findViewById<RecyclerView>(R.id.recyclerView)
        fun count() = text(inbox.window.decorView, R.id.txt_count)
        assertEquals("(12 ${inbox.getString(R.string.list)})", count())
        assertEquals(10, list.adapter!!.itemCount)
        scrollToEnd(list)
        assertEquals(12, list.adapter!!.itemCount)

        click(inbox, R.id.btn_cate)
        // Category row 3 leaves only the type-3 complaint, and row 0 then clears the category
        // filter.
        tapRow(dialogList(inbox), 3, R.id.btn_desc)
        assertEquals("ลักลอบขนหมู", text(rows(list).single(), R.id.txt_desc))
        click(inbox, R.id.btn_cate)
        tapRow(dialogList(inbox), 0, R.id.btn_desc)
        click(inbox, R.id.btn_status)
        // Status row 2 again leaves only that complaint, the one that is at status 1. Row 0 clears
        // this filter too.
        tapRow(dialogList(inbox), 2, R.id.btn_desc)
        assertEquals("ลักลอบขนหมู", text(rows(list).single(), R.id.txt_desc))
        click(inbox, R.id.btn_status)
        tapRow(dialogList(inbox), 0, R.id.btn_desc)

        inbox.findViewById<EditText>(R.id.txt_search).setText("วัวหาย")
        click(inbox, R.id.btn_search)
        assertEquals("(1 ${inbox.getString(R.string.list)})", count())
        // Emptying the search text, with no tap on search, brings the count back to 12.
        inbox.findViewById<EditText>(R.id.txt_search).setText("")
        idle()
        assertEquals("(12 ${inbox.getString(R.string.list)})", count())

        click(inbox, R.id.btn_sort)
        // Sort row 2's label is checked. Choosing it drops the 40-day-old complaint and leaves 11.
        assertEquals("30 วันล่าสุด", text(rows(dialogList(inbox))[2], R.id.txt_cate))
        tapRow(dialogList(inbox), 2, R.id.btn_desc)
        assertEquals("(11 ${inbox.getString(R.string.list)})", count())

        click(inbox, R.id.btn_start_date)
        // The start-date picker is the dialog of the fragment tagged "start".
        val picker = (inbox.supportFragmentManager.findFragmentByTag("start") as androidx.fragment.app.DialogFragment).dialog as android.app.DatePickerDialog
        val tomorrow = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DATE, 1) }
        picker.updateDate(tomorrow.get(java.util.Calendar.YEAR), tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DATE))
        picker.getButton(android.app.Dialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(View.VISIBLE, inbox.findViewById<View>(R.id.dummy).visibility)
        // A start date of tomorrow matches nothing, so the empty placeholder shows and the count
        // is 0.
        assertEquals("(0 ${inbox.getString(R.string.list)})", count())

        val again = launch(ComplainInboxActivity::class.java)
        // A fresh inbox, whose first row opens the staff detail with a non-empty id.
        tapRow(again.findViewById(R.id.recyclerView), 0)
        assertTrue(started(again, ComplainDetailStaffActivity::class.java).getStringExtra("id")!!.isNotEmpty())
    }

    @Test
    fun staffChangesTheStatusWithRemarkPhotoAndPushAndTheInboxRowFollows() {
        grantAll()
        signIn("staff", "staff1234")
        val c = filed("ม้าป่วย")
        val inbox = launch(ComplainInboxActivity::class.java)
        // Both inbox screens stay open during the change: one unfiltered, and one whose search
        // matches nothing.
        val searched = launch(ComplainInboxActivity::class.java)
        searched.findViewById<EditText>(R.id.txt_search).setText("ไม่มีเรื่องนี้")
        click(searched, R.id.btn_search)
        val staff = launch(ComplainDetailStaffActivity::class.java, Intent().putExtra("id", c.id))
        assertEquals(View.VISIBLE, staff.findViewById<View>(R.id.linear_admin).visibility)
        click(staff, R.id.btn_status)
        // Status row 3 shows the remark field, and the complaint is stored with currentStatus 3.
        tapRow(dialogList(staff), 3, R.id.btn_desc)
        assertEquals(View.VISIBLE, staff.findViewById<View>(R.id.llremark).visibility)
        staff.findViewById<EditText>(R.id.txt_remark).setText("รักษาหายแล้ว")
        click(staff, R.id.btn_add_pic_lib)
        answer(staff, Intent().setData(photo("done.jpg")))
        val grid = staff.findViewById<RecyclerView>(R.id.recyclerView_imageStatus)
        assertEquals(View.VISIBLE, grid.visibility)
        // The staff photo's row has a visible delete icon while editing.
        assertEquals(View.VISIBLE, rows(grid)[0].findViewById<View>(R.id.imageView_del).visibility)
        // Ticking the notify box makes the saved complaint's pushnotification true.
        click(staff, R.id.btn_check_noti)
        click(staff, R.id.btn_save)
        // Success is shown in a dialog view inside the layout, not in a platform dialog. Its close
        // button finishes the screen.
        assertEquals(View.VISIBLE, staff.findViewById<View>(R.id.dialog).visibility)
        assertEquals(staff.getString(R.string.complain_status_update_success), text(staff.window.decorView, R.id.txt_dia_message))

        // The open unfiltered inbox row now shows comp_st_status5, with no relaunch.
        assertEquals(staff.getString(R.string.comp_st_status5), text(rows(inbox.findViewById(R.id.recyclerView))[0], R.id.txt_status))
        val saved = server.store.complains.single()
        assertEquals(3, saved.currentStatus)
        assertTrue(saved.pushnotification)
        assertEquals("รักษาหายแล้ว", saved.statusComplains!!.last().remark)
        assertEquals(1, saved.statusComplains!!.last().picturesPath!!.size)
        click(staff, R.id.btn_close)
        assertTrue(staff.isFinishing)
    }

    @Test
    fun theFormRefusesMissingFieldsPositionsOutsideThailandTooManyPhotosAndTooBigAVideo() {
        grantAll()
        signIn("member", "member1234")
        val form = launch(AddComplainActivity::class.java, Intent().putExtra("type", "complain1"))
        // Sending an empty form only shows the alert_fill toast.
        click(form, R.id.btn_send)
        assertEquals(form.getString(R.string.alert_fill), ShadowToast.getTextOfLatestToast())
        fillForm(form)
        val lat = form.findViewById<EditText>(R.id.txt_lat)
        val lng = form.findViewById<EditText>(R.id.txt_lng)
        // Each pair gives its own message: latitude 22.0 is refused as latitude, longitude 120.0
        // as longitude, and non-numeric text as both. The store stays empty throughout.
        for ((position, message) in listOf(("22.0" to "100.5") to R.string.ac_invalid_lat, ("13.7" to "120.0") to R.string.ac_invalid_lng, ("ละติจูด" to "100.5") to R.string.ac_invalid_latlng)) {
            lat.setText(position.first)
            lng.setText(position.second)
            click(form, R.id.btn_send)
            assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast())
        }
        assertTrue(server.store.complains.isEmpty())

        click(form, R.id.btn_add_pic_lib)
        // Twelve photos are picked (p0 and p1 to p11), but only 10 are kept. The camera is then
        // refused with the picture hint toast.
        answer(form, Intent().apply { clipData = android.content.ClipData.newRawUri("", photo("p0.jpg")).apply { (1..11).forEach { addItem(android.content.ClipData.Item(photo("p$it.jpg"))) } } })
        assertEquals(10, form.findViewById<RecyclerView>(R.id.recyclerView_image).adapter!!.itemCount)
        click(form, R.id.btn_add_pic_cam)
        assertEquals(form.getString(R.string.ac_picture_hint), ShadowToast.getTextOfLatestToast())

        click(form, R.id.btn_pick_video)
        // A 21 MiB video (22,020,096 bytes) is refused with a toast, and the video section stays
        // hidden.
        answer(form, Intent().setData(file("big.mp4", 21 * 1024 * 1024)))
        idle(1)
        assertEquals(form.getString(R.string.ac_video_too_big), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, form.findViewById<View>(R.id.llvideo).visibility)
    }

    @Test
    fun detailScreensOpenAComplaintWithoutPicturesOrStatusesAndIgnoreTapsOnAMissingOne() {
        signIn("member", "member1234")
        val c = filed("ไม่มีรูป")
        // The stored complaint loses its pictures and statuses. The detail screen then hides the
        // image section and shows the first status label.
        server.store.complains.single().apply { picturesPath = null; statusComplains = arrayListOf() }
        val detail = launch(ComplainDetailActivity::class.java, Intent().putExtra("id", c.id))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.llimage).visibility)
        assertEquals(detail.getString(R.string.comp_st_status1), text(detail.window.decorView, R.id.txt_card_status))
        // For an id the server does not have, tapping comment starts no activity.
        val missing = launch(ComplainDetailActivity::class.java, Intent().putExtra("id", "cp-none"))
        click(missing, R.id.btn_comment)
        assertEquals(null, shadowOf(missing).nextStartedActivityForResult)

        signIn("staff", "staff1234")
        val staff = launch(ComplainDetailStaffActivity::class.java, Intent().putExtra("id", c.id))
        assertEquals(View.GONE, staff.findViewById<View>(R.id.llimage).visibility)
        assertEquals(staff.getString(R.string.comp_st_status1), text(staff.window.decorView, R.id.txt_status))
    }

    @Test
    fun aTurnedDetailKeepsItsPicturesAndPlaysOneVoiceAtATime() {
        signIn("member", "member1234")
        val c = finishedWithMedia()
        // The screen is built through a controller so it can be recreated later in the test.
        val screen = org.robolectric.Robolectric.buildActivity(ComplainDetailActivity::class.java,
            Intent(org.robolectric.RuntimeEnvironment.getApplication(), ComplainDetailActivity::class.java).putExtra("id", c.id)).setup()
        idle()
        val audio = koin<com.lanvitix.android.dld.common.util.AppUtil>().getDownloadUrl(c.audioPath!!)
        // A 50 s voice, so it is still playing after idle(1).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), ShadowMediaPlayer.MediaInfo(50_000, 0))
        screen.get().findViewById<View>(R.id.img_play).performClick()
        idle(1)
        // turned while the server is out of reach: the screen shows the complaint it had
        server.stop()
        // The server is stopped first, so the recreated screen cannot reload. It still shows its
        // one image row.
        screen.recreate()
        idle()
        val turned = screen.get()
        assertEquals(1, turned.findViewById<RecyclerView>(R.id.recyclerView_image).adapter!!.itemCount)
        // played again after the turn: the first voice is gone, so its end stops nothing
        turned.findViewById<View>(R.id.img_play).performClick()
        idle(2)
        // Pause is enabled again after the new play.
        assertTrue(turned.findViewById<View>(R.id.img_pause).isEnabled)
    }

    @Test
    fun statusRulesAndStaffPermissions() {
        signIn("member", "member1234")
        // A status-2 complaint: its history row shows neither cancel nor rating.
        val closed = filed("ซ้ำ", 2)
        val history = launch(ComplainHistoryActivity::class.java)
        val row = rows(history.findViewById(R.id.recyclerView))[0]
        assertEquals(View.GONE, row.findViewById<View>(R.id.btn_delete).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.btn_rating).visibility)

        signIn("staff", "staff1234")
        val done = launch(ComplainDetailStaffActivity::class.java, Intent().putExtra("id", closed.id))
        // For staff, that complaint's status picker is disabled and save is hidden.
        assertEquals(false, done.findViewById<View>(R.id.btn_status).isEnabled)
        assertEquals(View.GONE, done.findViewById<View>(R.id.btn_save).visibility)

        // staff may read type-2 complaints anywhere but change only those of their own province
        server.store.accounts.first { it.profile.userName == "staff" }.profile.adminComplain.add("2")
        signIn("staff", "staff1234")
        val elsewhere = filed("ขอนแก่น", 0, "2", "40")
        val readOnly = launch(ComplainDetailStaffActivity::class.java, Intent().putExtra("id", elsewhere.id))
        assertEquals(elsewhere.complainId, text(readOnly.window.decorView, R.id.txt_toolbar_title))
        // The title shows the complaint number, but the admin panel is hidden and no status change
        // is offered.
        assertEquals(View.GONE, readOnly.findViewById<View>(R.id.linear_admin).visibility)
        assertEquals(false, readOnly.findViewById<View>(R.id.btn_status).isEnabled)
        assertEquals(View.GONE, readOnly.findViewById<View>(R.id.btn_save).visibility)

        val profile = koin<CommonRepository>().getUserProfile()!!
        // Only the local profile is changed to unapproved. The inbox tap then shows the
        // alert_admin_approve dialog instead of the inbox.
        koin<CommonRepository>().setUserProfile(profile.apply { approve = false })
        val menu = launch(ComplainActivity::class.java)
        click(menu, R.id.btn_complainInbox)
        assertEquals(menu.getString(R.string.alert_admin_approve), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }
}
