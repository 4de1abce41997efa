/*
 * Runs the account screens (profile, edit profile, password change, account linking and staff
 * scope) against the server's account store, signing in through the login screen or `signIn`. Each
 * test drives taps, typing, picker rows and sign-in results through the `UserTest` helpers. It
 * then checks both what the screen shows and what the server stored, reading accounts straight
 * from `server.store`. The repository's cached profile is checked alongside to show the app kept
 * its copy in step with the server.
 */
package com.lanvitix.android.dld.ui.user

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.local.MyPreferenceManager
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.main.MainActivity
import com.lanvitix.android.dld.ui.user.changepass.ChangePassActivity
import com.lanvitix.android.dld.ui.user.editprofile.EditProfileActivity
import com.lanvitix.android.dld.ui.user.editstaff.EditStaffActivity
import com.lanvitix.android.dld.ui.user.link.LinkActivity
import com.lanvitix.android.dld.ui.user.login.LoginActivity
import com.lanvitix.android.dld.ui.user.profile.ProfileActivity
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

class AccountTest : UserTest() {

    /**
     * Maps each test user name to the profile id of its account in the server store.
     */
    private val ids = mapOf("member" to "user-1", "staff" to "user-2", "volunteer" to "user-3")

    /**
     * Looks the account up again on every call, so assertions see the server's latest state rather
     * than a copy taken earlier. `first` throws when no account has a matching id.
     */
    private fun account(user: String) = server.store.accounts.first { it.profile.id == ids[user] }

    /**
     * Accepts the newest dialog whether it is an AppCompat or a platform `AlertDialog` and taps
     * its positive button. Any other kind of dialog is left untouched, and `idle()` then lets the
     * work started by the tap run.
     */
    private fun confirmDialog() {
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            is android.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
    }

    @Test
    fun myProfileShowsNameAndRoleAndLogoutClearsTheSession() {
        // Stores a push token before signing in, so the next assertion can check that the login
        // passed it to the server.
        koin<MyPreferenceManager>().setGcmToken("gcm-1")
        val login = launch(LoginActivity::class.java)
        type(login, R.id.txt_username to "staff", R.id.txt_password to "staff1234")
        clickToStart(login, R.id.btn_login)
        assertEquals("gcm-1", account("staff").profile.gcmToken)

        val profile = launch(ProfileActivity::class.java)
        assertEquals("สมหญิง รักงาน", text(profile, R.id.txt_name))
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.llstaff).visibility)
        // `createdFromResId` tells which resource the role drawable was built from, here the staff
        // role image.
        assertEquals(R.mipmap.role_staff, shadowOf(profile.findViewById<ImageView>(R.id.img_role).drawable).createdFromResId)

        click(profile, R.id.btn_logout)
        confirmDialog()
        // Logout is expected to blank the push token on the server, clear the cached profile,
        // start `LoginActivity` and finish the profile screen.
        assertEquals("", account("staff").profile.gcmToken)
        assertEquals(null, koin<CommonRepository>().userProfile)
        assertEquals(LoginActivity::class.java.name, next(profile).component!!.className)
        assertTrue(profile.isFinishing)

        signIn("member", "member1234")
        val member = launch(ProfileActivity::class.java)
        assertEquals(View.GONE, member.findViewById<View>(R.id.llstaff).visibility)
        // A member signed in with a password sees neither the staff section nor the
        // change-password button.
        assertEquals(View.GONE, member.findViewById<View>(R.id.btn_change_pass).visibility)
    }

    @Test
    fun editMyProfileAddressAndPhoto() {
        val login = launch(LoginActivity::class.java)
        type(login, R.id.txt_username to "volunteer", R.id.txt_password to "volunteer1234")
        clickToStart(login, R.id.btn_login)
        val edit = launch(EditProfileActivity::class.java)
        assertEquals("สมศักดิ์", text(edit, R.id.txt_firstname))
        type(edit, R.id.txt_tel to "0899999999", R.id.txt_address to "12 หมู่ 3", R.id.txt_pid to "1101700203450")
        // Place is picked top-down: a province, then a district, then a sub-district. Each tap
        // opens a picker dialog and `pick` taps the row at the given index; the sub-district code
        // asserted below comes from picking rows 0, 1 and 0.
        click(edit, R.id.btn_province)
        pick(edit, 0)
        click(edit, R.id.btn_district)
        pick(edit, 1)
        click(edit, R.id.btn_sub_district)
        pick(edit, 0)

        val photo = File(RuntimeEnvironment.getApplication().filesDir, "me.png")
        // Writes a 40×40 PNG into the app's files directory, so the image that reaches the screen
        // can be recognised by its width.
        photo.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Grants the storage and camera permissions before any photo button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // a picture whose provider names no file still shows
        val unnamed = Uri.parse("content://media.example/")
        // The content resolver now serves the PNG for a URI that has no file name in it.
        shadowOf(edit.contentResolver).registerInputStreamSupplier(unnamed) { photo.inputStream() }
        click(edit, R.id.btn_add_pic_lib)
        answer(edit, Intent().setData(unnamed))
        // A width of 40 shows that the bitmap read through the unnamed URI reached the profile
        // image.
        assertEquals(40, (edit.findViewById<ImageView>(R.id.img_profile).drawable as BitmapDrawable).bitmap.width)
        // A second pick, this time by file URI, is the photo that gets saved; the later check only
        // requires a non-empty image value.
        click(edit, R.id.btn_add_pic_lib)
        answer(edit, Intent().setData(Uri.fromFile(photo)))
        click(edit, R.id.btn_edit_profile)

        // The visible dialog is the screen's sign that the save succeeded.
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.dialog).visibility)
        val saved = account("volunteer").profile
        assertEquals("0899999999", saved.phoneNumber)
        assertEquals("103701", saved.subDistrictCode)
        assertTrue(saved.imageProfile!!.isNotEmpty())
        // The cached profile must carry the same image and id as the server's account after the
        // save.
        assertEquals(saved.imageProfile, koin<CommonRepository>().userProfile!!.imageProfile)
        assertEquals(account("volunteer").profile.id, koin<CommonRepository>().userProfile!!.id)
    }

    @Test
    fun aSocialAccountMayNotChangeItsPhotoAndAnInvalidIdStopsTheSave() {
        val login = launch(LoginActivity::class.java)
        click(login, R.id.btn_login_gg)
        // The Google id gg-2001 belongs to the volunteer account, so this session is a Google
        // sign-in.
        answer(login, Intent().putExtra(GoogleSignIn.EXTRA_ID, "gg-2001"))
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        val edit = launch(EditProfileActivity::class.java)
        click(edit, R.id.btn_add_pic_cam)
        // For a socially signed-in account, the camera button shows `alert_edit_profile_image`
        // instead of taking a photo.
        assertEquals(edit.getString(R.string.alert_edit_profile_image), toast())
        // Blanking the phone number makes the save stop with `alert_fill`.
        type(edit, R.id.txt_tel to "")
        click(edit, R.id.btn_edit_profile)
        assertEquals(edit.getString(R.string.alert_fill), toast())
        // Everything else is now filled and a place is picked, so the only thing stopping the save
        // is this ID number, which is rejected with `alert_pid`.
        type(edit, R.id.txt_tel to "0899999999", R.id.txt_pid to "1234567890123")
        click(edit, R.id.btn_province)
        pick(edit, 0)
        click(edit, R.id.btn_district)
        pick(edit, 0)
        click(edit, R.id.btn_sub_district)
        pick(edit, 0)
        click(edit, R.id.btn_edit_profile)
        assertEquals(edit.getString(R.string.alert_pid), toast())
        // The stored ID card is still the account's original, so the rejected save changed
        // nothing.
        assertEquals("3500100000037", account("volunteer").profile.idCard)
    }

    @Test
    fun changeMyPassword() {
        signIn("member", "member1234")
        val change = launch(ChangePassActivity::class.java)
        type(change, R.id.txt_cp_old to "member1234", R.id.txt_cp_new to "newpass99", R.id.txt_cp_confirm to "newpass99")
        click(change, R.id.btn_send)
        assertEquals(View.VISIBLE, change.findViewById<View>(R.id.dialog).visibility)
        assertEquals("newpass99", account("member").password)

        // the passwords travel in the body, not in the address that logs keep
        val urls = ArrayList<String>()
        // Records the URL of each request that passes through this client.
        val client = OkHttpClient.Builder().addInterceptor { urls += it.request().url.toString(); it.proceed(it.request()) }.build()
        // Calls the `Api` directly with a client of its own, so the interceptor sees the exact
        // request. It uses the session token and the password set just above as the old one.
        Retrofit.Builder().baseUrl(server.url).client(client).addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(Api::class.java)
            .editPassword(koin<CommonRepository>().token, "newpass99", "newpass77", "newpass77").blockingGet()
        assertEquals("newpass77", account("member").password)
        // `single()` also requires exactly one request, and that URL must not contain either
        // password.
        assertFalse(urls.single().contains("newpass"))
    }

    @Test
    fun changePasswordChecksItsFieldsAndTheOldPassword() {
        signIn("member", "member1234")
        val change = launch(ChangePassActivity::class.java)
        // Each case gives old, new and confirm passwords with the alert expected. The cases are:
        // an empty field, Thai letters in the new password, a confirm that differs, a new password
        // that is too short, and a wrong old password. The last alert is literal text, not a
        // string resource.
        val cases = listOf(
            listOf("member1234", "", "") to change.getString(R.string.alert_fill),
            listOf("member1234", "ใหม่12345", "ใหม่12345") to change.getString(R.string.alert_thai_cha_pass),
            listOf("member1234", "newpass99", "newpass98") to change.getString(R.string.alert_con_pass),
            listOf("member1234", "short", "short") to change.getString(R.string.alert_pass_len),
            listOf("wrong-old", "newpass99", "newpass99") to "รหัสผ่านเดิมไม่ถูกต้อง")
        for ((fields, alert) in cases) {
            type(change, R.id.txt_cp_old to fields[0], R.id.txt_cp_new to fields[1], R.id.txt_cp_confirm to fields[2])
            click(change, R.id.btn_send)
            assertEquals(alert, toast())
        }
        // After all five rejected attempts the stored password is still the original.
        assertEquals("member1234", account("member").password)
    }

    @Test
    fun linkAndUnlinkGoogleFacebookAndAUsername() {
        val login = launch(LoginActivity::class.java)
        click(login, R.id.btn_login_line)
        // The Line id line-3001 belongs to the staff account, so the username sign-in is not the
        // one in use and may be unlinked.
        answer(login, Intent().putExtra(com.linecorp.linesdk.auth.LineLoginApi.EXTRA_USER_ID, "line-3001"))
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        val link = launch(LinkActivity::class.java)
        click(link, R.id.btn_unlink_dld)
        assertEquals("", account("staff").profile.userName)
        // Unlinking clears the username on the server and shows the form for setting a new
        // username and password.
        assertEquals(View.VISIBLE, link.findViewById<View>(R.id.llkubdee).visibility)

        type(link, R.id.txt_username to "staff2", R.id.txt_pass to "pass5678", R.id.txt_confirm_pass to "pass5678")
        click(link, R.id.btn_comfirm)
        assertEquals("staff2", account("staff").profile.userName)
        assertEquals("pass5678", account("staff").password)

        click(link, R.id.btn_link_gg)
        answer(link, Intent().putExtra(GoogleSignIn.EXTRA_ID, "gg-7007"))
        settle(link)
        assertEquals("gg-7007", account("staff").profile.googleId)
        assertEquals(View.VISIBLE, link.findViewById<View>(R.id.ll_unlink_gg).visibility)

        click(link, R.id.btn_link_fb)
        // The Facebook result carries an access token and a profile bundle with an id and both
        // names.
        val fb = Bundle().apply { putString("id", "fb-7007"); putString("first_name", "A"); putString("last_name", "B") }
        answer(link, Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "t").putExtra(LoginManager.EXTRA_PROFILE, fb))
        settle(link)
        assertEquals("fb-7007", account("staff").profile.facebookId)

        click(link, R.id.btn_unlink_gg)
        click(link, R.id.btn_unlink_fb)
        // Unlinking clears both social ids on the server and brings the Facebook link button back.
        assertEquals("", account("staff").profile.googleId)
        assertEquals("", account("staff").profile.facebookId)
        assertEquals(View.VISIBLE, link.findViewById<View>(R.id.btn_link_fb).visibility)
    }

    @Test
    fun theSignInOfThisSessionCannotBeUnlinked() {
        val login = launch(LoginActivity::class.java)
        type(login, R.id.txt_username to "member", R.id.txt_password to "member1234")
        clickToStart(login, R.id.btn_login)
        val link = launch(LinkActivity::class.java)
        // The member signed in with a username and password, so unlinking that username is refused
        // with `alert_unlink` and the username stays.
        click(link, R.id.btn_unlink_dld)
        assertEquals(link.getString(R.string.alert_unlink), toast())
        assertEquals("member", account("member").profile.userName)
    }

    @Test
    fun staffSetTheirScopeAndSeeItWaitForApproval() {
        signIn("staff", "staff1234")
        val profile = launch(ProfileActivity::class.java)
        click(profile, R.id.btn_staff)
        // Opens the staff screen with the intent the profile screen started, so it gets whatever
        // extras the profile passed along.
        val staff = launch(EditStaffActivity::class.java, next(profile))
        // The staff account starts with a province scope in Bangkok that is already approved.
        assertEquals("จังหวัด", text(staff, R.id.txt_cate))
        assertEquals("กรุงเทพมหานคร", text(staff, R.id.txt_province))
        assertEquals(staff.getString(R.string.edtst_status_approve), text(staff, R.id.txt_approve))

        // Choosing the first category leaves its zone unset, so sending gives `alert_fill` until a
        // zone is picked.
        click(staff, R.id.txt_cate)
        pick(staff, 0)
        click(staff, R.id.btn_send)
        assertEquals(staff.getString(R.string.alert_fill), toast())
        click(staff, R.id.txt_zone)
        pick(staff, 1)
        click(staff, R.id.btn_send)
        assertEquals(View.VISIBLE, staff.findViewById<View>(R.id.dialog).visibility)
        // The zone in row 1 is saved as "2", and the change resets approval to false.
        assertEquals(listOf("2"), account("staff").profile.adminZone)
        assertEquals(false, account("staff").profile.approve)

        // Reopening the screen reads the saved scope back: the zone category and the waiting
        // status.
        val again = launch(EditStaffActivity::class.java)
        assertEquals("เขต", text(again, R.id.txt_cate))
        assertEquals(again.getString(R.string.edtst_status_wait), text(again, R.id.txt_approve))
    }

    @Test
    fun aLostSessionSendsTheUserBackToLogin() {
        signIn("member", "member1234")
        val repository = koin<CommonRepository>()
        // Gives the cached profile a token the server does not know and assigns the profile back
        // to the repository.
        repository.userProfile = repository.userProfile!!.also { it.token = "lost-token" }
        val main = launch(MainActivity::class.java)
        // `MainActivity`'s call is rejected and a dialog appears; confirming it should send the
        // user to login with the session cleared.
        confirmDialog()
        started(main, LoginActivity::class.java)
        assertEquals(null, repository.userProfile)
        assertTrue(main.isFinishing)
    }
}
