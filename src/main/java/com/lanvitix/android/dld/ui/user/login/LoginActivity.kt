package com.lanvitix.android.dld.ui.user.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.facebook.login.LoginManager
import com.lanvitix.android.dld.AppConstant
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.data.local.MyPreferenceManager
import com.lanvitix.android.dld.ui.BaseActivity
import com.lanvitix.android.dld.ui.WebViewActivity
import com.lanvitix.android.dld.ui.main.MainActivity
import com.lanvitix.android.dld.ui.user.forgetpass.ForgotPassActivity
import com.linecorp.linesdk.auth.LineLoginApi
import kotlinx.android.synthetic.main.activity_login.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Login screen: username and password, Facebook, Google, LINE or guest. A member who has not yet
 * accepted the privacy policy is sent to it first; register goes through the policy page too.
 */
class LoginActivity : BaseActivity() {

    private val loginViewModel: LoginViewModel by viewModel()
    private val myPreferenceManager: MyPreferenceManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initActivity()
    }

    override fun init() {
        // Every caller asks not to skip; skipping goes straight to the main screen.
        if (intent.getBooleanExtra("skipLogin", false)) {
            startActivity(Intent(this, MainActivity::class.java))
            // Execution carries on after finish(), so checkUpdateApp still runs.
            finish()
        }
        loginViewModel.checkUpdateApp()
    }

    override fun setObserver() {
        loginViewModel.loading.observe(this) {
            if (it) progressBar.visibility = View.VISIBLE else progressBar.visibility = View.GONE
        }
        loginViewModel.alertMessage.observe(this) { msg ->
            if (msg.contains("Resource:")) {
                Toast.makeText(this, getString(FunctionUtil.getResourceIdFromViewModel(msg)), Toast.LENGTH_SHORT).show()
            } else if (msg.contains("ONSTO")) {
                appUtil.sessionTimeOut(this, msg.substringAfter("ONSTO"))
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        }
        loginViewModel.googleLoginIntent.observe(this) { intent ->
            startActivityForResult(intent, AppConstant.RC_GOOGLE_LOGIN)
        }
        // A guest goes straight to the main screen; a member goes there once the privacy policy
        // has been accepted under their id, else to the policy page, which stores it and opens Main.
        loginViewModel.loginSuccess.observe(this) { loginType ->
            if (loginType != "login_guest" && !myPreferenceManager.isUserPrivacy(loginViewModel.userId)) {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("mode", "policyRegister")
                intent.putExtra("isLogin", true)
                startActivity(intent)
            } else {
                startActivity(Intent(this, MainActivity::class.java))
                // Clears the task, so Back from Main does not return to login.
                finishAffinity()
            }
        }
    }

    override fun setViewListener() {
        btn_login.setOnClickListener {
            if (FunctionUtil.isFilled(txt_username, txt_password)) {
                // Username and password login passes null for the three remaining arguments.
                loginViewModel.login(txt_username.text.toString(), txt_password.text.toString(), null, null, null)
            } else {
                Toast.makeText(this, getString(R.string.alert_req), Toast.LENGTH_SHORT).show()
            }
        }
        btn_login_fb.setOnClickListener {
            // The callback is registered before the Facebook login opens; its result comes back
            // through onActivityResult.
            loginViewModel.setLoginFacebook()
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))
        }
        btn_login_gg.setOnClickListener {
            loginViewModel.loginGoogle()
        }
        btn_login_line.setOnClickListener {
            // The LINE result returns under RC_LINE_LOGIN and is read in onActivityResult.
            startActivityForResult(LineLoginApi.getLoginIntent(this, getString(R.string.line_channel_id)), AppConstant.RC_LINE_LOGIN)
        }
        btn_guest.setOnClickListener {
            loginViewModel.loginGuest()
        }
        btn_register.setOnClickListener {
            // The policy page opens RegisterActivity once it is accepted.
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("mode", "policyRegister")
            intent.putExtra("isLogin", false)
            startActivity(intent)
        }
        btn_forgot_pass.setOnClickListener {
            startActivity(Intent(this, ForgotPassActivity::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The super call comes first, so requests this screen did not start are still passed on.
        super.onActivityResult(requestCode, resultCode, data)
        // Facebook results are identified by exclusion, after the Google and LINE codes.
        if (requestCode == AppConstant.RC_GOOGLE_LOGIN) {
            loginViewModel.handleGoogleSignInResult(data)
        } else if (requestCode == AppConstant.RC_LINE_LOGIN) {
            loginViewModel.handleLineLogin(data)
        } else {
            loginViewModel.handleFacebookSignInResult(requestCode, resultCode, data)
        }
    }
}
