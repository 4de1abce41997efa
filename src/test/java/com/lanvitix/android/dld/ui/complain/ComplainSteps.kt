package com.lanvitix.android.dld.ui.complain

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lanvitix.android.dld.AppTest
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.Complain
import com.lanvitix.android.dld.data.remote.Api
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Steps shared by the complaint tests: what a user's finger, gallery or camera would do. */
abstract class ComplainSteps : AppTest() {

    /**
     * These are granted up front so screens go on without permission prompts.
     */
    protected fun grantAll() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    )

    protected fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling after each tap lets the calls it makes come back before the next step.
        idle()
    }

    /** The list's rows as a tall screen would show them all. */
    protected fun rows(list: RecyclerView): List<View> {
        // A fixed width and a height of up to 100000 px lay out every row.
        // findViewHolderForAdapterPosition returns null for rows that were not laid out, and !!
        // then fails the test.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** Taps row [index] of the list (or the view [id] in it). */
    protected fun tapRow(list: RecyclerView, index: Int, id: Int = 0) {
        val row = rows(list)[index]
        (if (id == 0) row else row.findViewById(id)).performClick()
        idle()
    }

    protected fun text(view: View, id: Int) = view.findViewById<android.widget.TextView>(id).text.toString()

    /** Pulls the list down as a finger would, to refresh it. */
    protected fun pull(swipe: androidx.swiperefreshlayout.widget.SwipeRefreshLayout) {
        // This reads SwipeRefreshLayout's private mListener by reflection and calls it directly. A
        // library update that renames the field breaks this.
        val field = androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(swipe) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
    }

    /** Scrolls the list to its end, as a finger would, so that it asks for the next page. */
    protected fun scrollToEnd(list: RecyclerView) {
        // A 300 px list scrolled by a million pixels ends at its last row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
        list.scrollBy(0, 1_000_000)
        idle()
    }

    protected fun dialogList(activity: FragmentActivity): RecyclerView =
        (activity.supportFragmentManager.fragments.last { it is DialogFragment } as DialogFragment)
            .requireView().findViewById(R.id.recyclerView)

    /** A JPEG photo as a gallery or camera would hand it over. */
    protected fun photo(name: String): Uri {
        val file = File(RuntimeEnvironment.getApplication().filesDir, name)
        // A 40×30 solid-colour bitmap saved as JPEG at quality 90 gives a decodable image rather
        // than arbitrary bytes.
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    protected fun file(name: String, size: Int): Uri {
        val file = File(RuntimeEnvironment.getApplication().filesDir, name)
        // The bytes cycle from 0 to 250, so a truncated or reordered copy differs from the
        // original.
        file.writeBytes(ByteArray(size) { (it % 251).toByte() })
        return Uri.fromFile(file)
    }

    /** Answers the screen's last started activity (picker, camera) with [data]. */
    protected fun answer(activity: Activity, data: Intent?, result: Int = Activity.RESULT_OK) {
        // If nothing was started for a result, asked is null and the next line throws.
        val asked = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(asked.intent, result, data)
        idle()
    }

    protected fun api() = koin<Api>()

    /** The dialog the screen shows last (the app's own androidx or platform AlertDialog): its message, then a tap on its button. */
    protected fun answerDialog(button: Int = android.content.DialogInterface.BUTTON_POSITIVE): String {
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // With no message view, this returns the text "null".
        val message = dialog.findViewById<android.widget.TextView>(android.R.id.message)?.text.toString()
        (dialog as? androidx.appcompat.app.AlertDialog)?.getButton(button)?.performClick() ?: (dialog as android.app.AlertDialog).getButton(button).performClick()
        idle()
        return message
    }

    /** A complaint the member filed, brought to [status] by staff (Bangkok, type 1). */
    protected fun filed(detail: String, status: Int = 0, type: String = "1", province: String = "10"): Complain {
        // Fixed member and staff tokens stand in for a login, so these helpers need no signIn. The
        // category is "${type}01" (for example "101"), and district, subdistrict and postcode are
        // left null.
        val c = api().addComplainNoPart("member-token", type, detail, "ตลาด", province, null, null, null,
            "13.75", "100.53", arrayListOf("${type}01"), false).blockingGet().data!!
        // Status 0 is the state a complaint is filed in, so no staff call is made for it.
        if (status != 0) api().adminManageStatusComplainNoPart("staff-token", c.id, "$status", "ตรวจแล้ว", false).blockingGet()
        return c
    }

    /**
     * The part takes its file name from the uri's last segment and carries no media type.
     */
    private fun part(name: String, uri: Uri) = okhttp3.MultipartBody.Part.createFormData(name, uri.lastPathSegment,
        File(uri.path!!).asRequestBody(null))

    /** A complaint filed with two photos, a video and a voice note, then finished by staff with a remark and a photo. */
    protected fun finishedWithMedia(): Complain {
        val c = api().addComplain("member-token", "2", hashMapOf("description" to "ไก่ตายยกเล้า".toRequestBody(null)),
            "ฟาร์มไก่", "10", "1037", "103701", "10400", "13.75", "100.53", arrayListOf("202"), false,
            listOf(part("picturesPath", photo("p1.jpg")), part("picturesPath", photo("p2.jpg"))),
            listOf(part("videoPath", file("v.mp4", 2048))), listOf(part("audioPath", file("a.m4a", 1024)))).blockingGet().data!!
        // Status goes to 1 before 3, so the history holds both entries.
        api().adminManageStatusComplainNoPart("staff-token", c.id, "1", "รับเรื่องแล้ว", false).blockingGet()
        api().adminManageStatusComplain("staff-token", c.id, "3", "ฉีดวัคซีนแล้ว", true, listOf(part("picturePath", photo("s1.jpg")))).blockingGet()
        return c
    }

    /** Fills the complaint form as a user does: first category, detail, Bangkok / Ratchathewi / Thung Phaya Thai. */
    protected fun fillForm(form: com.lanvitix.android.dld.ui.complain.add.AddComplainActivity) {
        click(form, R.id.btn_cate)
        // The category picker is an AlertDialog list, and item 0 is the first category.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 0, 0)
        idle()
        form.findViewById<android.widget.EditText>(R.id.txt_detail).setText("วัวป่วยหลายตัว")
        form.findViewById<android.widget.EditText>(R.id.txt_place).setText("ตลาดนัด")
        click(form, R.id.btn_province)
        tapRow(dialogList(form), 0, R.id.btn_desc)
        click(form, R.id.btn_district)
        // District row 1, then subdistrict row 0, give the places named in this method's doc.
        tapRow(dialogList(form), 1, R.id.btn_desc)
        click(form, R.id.btn_sub_district)
        tapRow(dialogList(form), 0, R.id.btn_desc)
    }
}
