/*
 * Drives the login, guest, social sign-in, registration and forgotten-password screens against the
 * server. Each test types into fields, taps buttons and answers sign-in or picker results. It then
 * checks which screen starts next and what the `CommonRepository` holds: the profile, the token
 * and the login type. The privacy page comes between a first login and `MainActivity`; once
 * accepted for a user id, a later login goes straight to main.
 */
package com.lanvitix.android.dld.ui.user

import android.content.Intent
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.local.MyPreferenceManager
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.WebViewActivity
import com.lanvitix.android.dld.ui.main.MainActivity
import com.lanvitix.android.dld.ui.user.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import android.os.Bundle
import android.view.View
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.lanvitix.android.dld.common.dialog.GuestDialogFragment
import com.lanvitix.android.dld.common.dialog.SuccessDialogFragment
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.ui.user.forgetpass.ForgotPassActivity
import com.lanvitix.android.dld.ui.user.register.RegisterActivity
import com.linecorp.linesdk.auth.LineLoginApi
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf

class LoginTest : UserTest() {

    @Test
    fun aFirstPasswordLoginPassesThePrivacyPageThenMain() {
        // The `skipLogin` extra is set to false for this launch.
        val login = launch(LoginActivity::class.java, Intent().putExtra("skipLogin", false))
        type(login, R.id.txt_username to "member", R.id.txt_password to "member1234")
        clickToStart(login, R.id.btn_login)
        // The first login for this user opens the privacy page in `policyRegister` mode, flagged
        // as coming from a login.
        val policy = started(login, WebViewActivity::class.java)
        assertEquals("policyRegister", policy.getStringExtra("mode"))
        assertTrue(policy.getBooleanExtra("isLogin", false))

        val repository = koin<CommonRepository>()
        assertEquals("member", repository.userProfile!!.userName)
        // A 32-character session token and the `login_normal` type are stored as soon as the login
        // succeeds, before the privacy page is accepted.
        assertEquals(32, repository.token.length)
        assertEquals("login_normal", repository.loginType)

        val page = launch(WebViewActivity::class.java, policy)
        click(page, R.id.btn_confirm)
        assertEquals(MainActivity::class.java.name, next(page).component!!.className)
        // Confirming the page opens `MainActivity` and records privacy acceptance for this user
        // id.
        assertTrue(koin<MyPreferenceManager>().isUserPrivacy(repository.userProfile!!.id))

        // With privacy already accepted, the same login goes straight to main and finishes the
        // login screen.
        val again = launch(LoginActivity::class.java)
        type(again, R.id.txt_username to "member", R.id.txt_password to "member1234")
        clickToStart(again, R.id.btn_login)
        assertEquals(MainActivity::class.java.name, next(again).component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun anEmptyFieldOrAWrongPasswordKeepsTheUserOnLogin() {
        val login = launch(LoginActivity::class.java)
        type(login, R.id.txt_username to "member")
        click(login, R.id.btn_login)
        // A blank password is caught on the screen with `alert_req`.
        assertEquals(login.getString(R.string.alert_req), toast())

        type(login, R.id.txt_password to "wrong-pass")
        click(login, R.id.btn_login)
        // A wrong password shows the server's message. No screen starts, no profile is cached and
        // login stays open.
        assertEquals("ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง", toast())
        assertEquals(null, shadowOf(login).nextStartedActivity)
        assertEquals(null, koin<CommonRepository>().userProfile)
        assertFalse(login.isFinishing)
    }

    @Test
    fun aGuestReachesMainAndIsPromptedToLogInOrRegister() {
        val login = launch(LoginActivity::class.java)
        click(login, R.id.btn_guest)
        assertEquals(MainActivity::class.java.name, next(login).component!!.className)
        // A guest session stores a profile with id "Guest" together with a fixed token.
        assertEquals("Guest", koin<CommonRepository>().userProfile!!.id)
        assertEquals("examplecorp", koin<CommonRepository>().token)

        val main = launch(MainActivity::class.java)
        click(main, R.id.btn_noti)
        // Notifications are not open to a guest, so the tap shows `GuestDialogFragment` instead.
        assertNotNull(main.supportFragmentManager.fragments.filterIsInstance<GuestDialogFragment>().firstOrNull())
        // Row 1 of the guest dialog opens registration, and row 0 opens login and drops the guest
        // profile.
        pick(main, 1)
        started(main, RegisterActivity::class.java)
        click(main, R.id.btn_home1)
        pick(main, 0)
        started(main, LoginActivity::class.java)
        assertEquals(null, koin<CommonRepository>().userProfile)
    }

    /** Taps the social button, then answers the sign-in it starts as the stand-in service would. */
    private fun social(button: Int, answer: Intent): LoginActivity {
        val login = launch(LoginActivity::class.java)
        click(login, button)
        answer(login, answer)
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        return login
    }

    @Test
    fun googleFacebookAndLineLogInAKnownIdAndRegisterANewOne() {
        val repository = koin<CommonRepository>()
        // Each known social id maps to an account: gg-2001 to volunteer, fb-1001 to member and
        // line-3001 to staff. Each sign-in sets its own login type.
        social(R.id.btn_login_gg, Intent().putExtra(GoogleSignIn.EXTRA_ID, "gg-2001"))
        assertEquals("volunteer", repository.userProfile!!.userName)
        assertEquals("login_google", repository.loginType)

        val profile = Bundle().apply { putString("id", "fb-1001"); putString("first_name", "A"); putString("last_name", "B") }
        social(R.id.btn_login_fb, Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "t").putExtra(LoginManager.EXTRA_PROFILE, profile))
        assertEquals("member", repository.userProfile!!.userName)
        assertEquals("login_facebook", repository.loginType)

        social(R.id.btn_login_line, Intent().putExtra(LineLoginApi.EXTRA_USER_ID, "line-3001"))
        assertEquals("staff", repository.userProfile!!.userName)
        assertEquals("login_line", repository.loginType)

        // A Google id that no account has creates a profile from the given names. Like a first
        // login, it leads to the privacy page.
        val login = social(R.id.btn_login_gg, Intent().putExtra(GoogleSignIn.EXTRA_ID, "gg-9009")
            .putExtra(GoogleSignIn.EXTRA_GIVEN_NAME, "Nok").putExtra(GoogleSignIn.EXTRA_FAMILY_NAME, "Fah"))
        assertEquals("gg-9009", repository.userProfile!!.googleId)
        assertEquals("Nok", repository.userProfile!!.firstName)
        assertEquals("login_google", repository.loginType)
        assertEquals(WebViewActivity::class.java.name, next(login).component!!.className)

        // An unknown Line id likewise yields a profile carrying that Line id.
        social(R.id.btn_login_line, Intent().putExtra(LineLoginApi.EXTRA_USER_ID, "line-9009").putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, "Dao"))
        assertEquals("line-9009", repository.userProfile!!.lineId)
        assertEquals("login_line", repository.loginType)

        // a Facebook sign-in that fails leaves nothing behind for the Google one after it
        val again = launch(LoginActivity::class.java)
        click(again, R.id.btn_login_fb)
        // This Facebook profile has only an id and no names, and the sign-in is expected to fail.
        answer(again, Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "t").putExtra(LoginManager.EXTRA_PROFILE, Bundle().apply { putString("id", "fb-1001") }))
        click(again, R.id.btn_login_gg)
        answer(again, Intent().putExtra(GoogleSignIn.EXTRA_ID, "gg-2001"))
        waitFor { shadowOf(again).peekNextStartedActivity() != null }
        // The following Google sign-in must land on the volunteer account with the Google login
        // type.
        assertEquals("volunteer", repository.userProfile!!.userName)
        assertEquals("login_google", repository.loginType)
    }

    /**
     * Fills the four fields that the validation cases vary. The names, phone and address are the
     * same every time.
     */
    private fun fillRegister(register: RegisterActivity, user: String, pass: String, confirm: String, pid: String) = type(register,
        R.id.txt_username to user, R.id.txt_password to pass, R.id.txt_confirm_password to confirm, R.id.txt_pid to pid,
        R.id.txt_firstname to "Mali", R.id.txt_lastname to "Suk", R.id.txt_tel to "0812345678", R.id.txt_address to "9/1")

    @Test
    fun aNewAccountRegistersFromThePrivacyPageWithItsPlacePicked() {
        // Reached from the privacy page without a login (`isLogin` false), confirming leads to
        // registration.
        val page = launch(WebViewActivity::class.java, Intent().putExtra("mode", "policyRegister").putExtra("isLogin", false))
        click(page, R.id.btn_confirm)
        val register = launch(RegisterActivity::class.java, next(page))
        fillRegister(register, "mali@example.com", "secret123", "secret123", "1101700203450")
        click(register, R.id.btn_province)
        pick(register, 0)
        click(register, R.id.btn_district)
        pick(register, 0)
        click(register, R.id.btn_sub_district)
        pick(register, 0)
        // Picking the first province, district and sub-district fills the zip code.
        assertEquals("10200", text(register, R.id.txt_zipcode))
        click(register, R.id.btn_register)

        val success = register.supportFragmentManager.fragments.filterIsInstance<SuccessDialogFragment>().single()
        // The success dialog must be wider than half the screen.
        assertTrue(success.dialog!!.window!!.attributes.width > register.resources.displayMetrics.widthPixels / 2)
        success.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(register.isFinishing)
        // Logs in through the app's `Api` to read back what the server saved for the new account.
        val profile = koin<Api>().login("mali@example.com", "secret123", null, null, null).blockingGet().data!!.profile!!
        assertEquals("100101", profile.subDistrictCode)
        assertEquals("1101700203450", profile.idCard)
    }

    @Test
    fun registerChecksEachFieldBeforeSending() {
        val register = launch(RegisterActivity::class.java)
        // Validation order seen from the taps: empty fields give `alert_req`; an ID number
        // differing from the accepted one only in its last digit gives `alert_pid`; with the ID
        // blank and no place yet picked, `alert_fill`.
        click(register, R.id.btn_register)
        assertEquals(register.getString(R.string.alert_req), toast())
        fillRegister(register, "mali@example.com", "secret123", "secret123", "1101700203451")
        click(register, R.id.btn_register)
        assertEquals(register.getString(R.string.alert_pid), toast())
        fillRegister(register, "mali@example.com", "secret123", "secret123", "")
        click(register, R.id.btn_register)
        assertEquals(register.getString(R.string.alert_fill), toast())

        click(register, R.id.btn_province)
        pick(register, 0)
        click(register, R.id.btn_district)
        pick(register, 0)
        click(register, R.id.btn_sub_district)
        pick(register, 0)
        // Each case, with the ID left blank and a place picked, hits its own alert: a username
        // that is not an email, Thai letters in the password, a confirm that differs, and a
        // 7-character password.
        val cases = listOf(
            listOf("mali", "secret123", "secret123") to R.string.alert_email,
            listOf("mali@example.com", "รหัสผ่าน123", "รหัสผ่าน123") to R.string.alert_char,
            listOf("mali@example.com", "secret123", "secret124") to R.string.alert_con_pass,
            listOf("mali@example.com", "secret1", "secret1") to R.string.alert_pass_len)
        for ((fields, alert) in cases) {
            fillRegister(register, fields[0], fields[1], fields[2], "")
            click(register, R.id.btn_register)
            assertEquals(register.getString(alert), toast())
        }
        // No case got through to the success dialog.
        assertEquals(0, register.supportFragmentManager.fragments.filterIsInstance<SuccessDialogFragment>().size)
    }

    @Test
    fun forgotPasswordShowsTheServerAnswer() {
        val login = launch(LoginActivity::class.java)
        click(login, R.id.btn_forgot_pass)
        val forgot = launch(ForgotPassActivity::class.java, next(login))
        type(forgot, R.id.txt_email to "nobody@example.com")
        click(forgot, R.id.btn_send)
        // An unknown email shows the server's message as a toast.
        assertEquals("ไม่พบอีเมลนี้ในระบบ", toast())

        type(forgot, R.id.txt_email to "member@example.com")
        click(forgot, R.id.btn_send)
        assertEquals(View.VISIBLE, forgot.findViewById<View>(R.id.dialog).visibility)
        // A known email opens the dialog with a message naming that address. Closing it finishes
        // the screen.
        assertEquals("ระบบได้ส่งวิธีตั้งรหัสผ่านใหม่ไปที่ member@example.com แล้ว", text(forgot, R.id.txt_dia_message))
        click(forgot, R.id.btn_close)
        assertTrue(forgot.isFinishing)
    }
}
