/*
 * Lets a signed-in user attach or detach Facebook, Google and username/password logins on one
 * screen. Button clicks go to LinkViewModel, which answers through observed LiveData: loading
 * toggles the progress bar, alertMessage becomes a toast or a session timeout, googleLoginIntent
 * starts the Google sign-in activity, and linkSuccess redraws the screen. refresh reads the stored
 * profile from CommonRepository to choose which link or unlink controls show, and runs on every
 * resume and after each successful link. Sign-in results return through onActivityResult and are
 * routed to the view model by request code.
 */
package com.lanvitix.android.dld.ui.user.link

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.lanvitix.android.dld.AppConstant
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_link.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class LinkActivity: BaseActivity() {

    private val linkViewModel: LinkViewModel by viewModel()
    private val commonRepository: CommonRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initActivity, because init and the listeners reach views
        // through the synthetic accessors of this layout.
        setContentView(R.layout.activity_link)
        initActivity()
    }

    override fun init() {
        txt_toolbar_title.text = resources.getString(R.string.pf_link_account)
    }

    override fun setObserver() {
        linkViewModel.loading.observe(this) { loading ->
            if (loading) {
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }
        }
        // The checks use contains, so a marker counts anywhere in the string. "Resource:" is
        // tested first, so a message holding both markers is shown as a resource string.
        linkViewModel.alertMessage.observe(this) { s ->
            if (s.contains("Resource:")) {
                Toast.makeText(this,getString(FunctionUtil.getResourceIdFromViewModel(s)), Toast.LENGTH_SHORT).show()
            } else if (s.contains("ONSTO")) {
                // Everything after the first "ONSTO" is passed on, so "ONSTOxyz" hands "xyz" to
                // sessionTimeOut.
                appUtil.sessionTimeOut(this, s.substringAfter("ONSTO"))
            } else {
                Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
            }
        }
        linkViewModel.googleLoginIntent.observe(this) { intent ->
            startActivityForResult(intent, AppConstant.RC_GOOGLE_LOGIN)
        }
        linkViewModel.linkSuccess.observe(this) {
            refresh()
        }
    }

    override fun setViewListener() {
        btn_link_fb.setOnClickListener {
            // The view model is told about the Facebook flow before LoginManager starts it. The
            // Facebook result later arrives in the non-Google branch of onActivityResult.
            linkViewModel.setLoginFacebook()
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))
        }
        btn_link_gg.setOnClickListener {
            linkViewModel.loginGoogle()
        }
        btn_comfirm.setOnClickListener {
            // Checks run in order: both fields filled, then no Thai characters in the password or
            // username, then the password equals its confirmation. Only when all three pass does
            // loginNormal run. Each failure shows its own toast.
            if(FunctionUtil.isFilled(txt_username, txt_pass)) {
                if (!FunctionUtil.containThai(txt_pass.text.toString()) && !FunctionUtil.containThai(txt_username.text.toString())) {
                    if (txt_pass.text.toString() == txt_confirm_pass.text.toString()) {
                        linkViewModel.loginNormal(txt_username.text.toString(), txt_pass.text.toString())

                    } else {
                        Toast.makeText(this, getString(R.string.alert_con_pass), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, getString(R.string.alert_char), Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, getString(R.string.alert_req), Toast.LENGTH_SHORT).show()
            }
        }
        btn_unlink_fb.setOnClickListener {
            // The login type the user is currently signed in with cannot be unlinked. Trying to
            // unlink it shows alert_unlink instead.
            if(commonRepository.loginType != "login_facebook") {
                linkViewModel.unLinkedAccounts("login_facebook")
            } else {
                Toast.makeText(this, getString(R.string.alert_unlink), Toast.LENGTH_SHORT).show()
            }
        }
        btn_unlink_gg.setOnClickListener {
            if(commonRepository.loginType != "login_google") {
                linkViewModel.unLinkedAccounts("login_google")
            } else {
                Toast.makeText(this, getString(R.string.alert_unlink), Toast.LENGTH_SHORT).show()
            }
        }
        btn_unlink_dld.setOnClickListener {
            if (commonRepository.loginType != "login_normal") {
                linkViewModel.unLinkedAccounts("login_normal")
            } else {
                Toast.makeText(this, getString(R.string.alert_unlink), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        // The profile is fetched again for each check. A null profile makes every check count as
        // unlinked, so all link controls are shown.
        if (!commonRepository.getUserProfile()?.facebookId.isNullOrEmpty()) {
            btn_unlink_fb.visibility = View.VISIBLE
            btn_link_fb.visibility = View.GONE
        } else {
            btn_unlink_fb.visibility = View.GONE
            btn_link_fb.visibility = View.VISIBLE
        }
        if (!commonRepository.getUserProfile()?.googleId.isNullOrEmpty()) {
            ll_unlink_gg.visibility = View.VISIBLE
            ll_link_gg.visibility = View.GONE
        } else {
            ll_unlink_gg.visibility = View.GONE
            ll_link_gg.visibility = View.VISIBLE
        }
        // With a username present, the password form and confirm button are hidden, so loginNormal
        // can only be reached while no username is stored.
        if (!commonRepository.getUserProfile()?.userName.isNullOrEmpty()) {
            ll_unlink_kubdee.visibility = View.VISIBLE
            ll_link_kubdee.visibility = View.GONE
            llkubdee.visibility = View.GONE
            btn_comfirm.visibility = View.GONE
        } else {
            ll_unlink_kubdee.visibility = View.GONE
            ll_link_kubdee.visibility = View.VISIBLE
            llkubdee.visibility = View.VISIBLE
            btn_comfirm.visibility = View.VISIBLE
        }
        // The separator logic reads the visibilities set just above, so these blocks must stay
        // after them. line_un_kubdee hides only when both the Facebook and Google unlink controls
        // are hidden.
        if (btn_unlink_fb.visibility == View.GONE && ll_unlink_gg.visibility == View.GONE) {
            line_un_kubdee.visibility = View.GONE
        } else {
            line_un_kubdee.visibility = View.VISIBLE
        }
        if (btn_link_fb.visibility == View.GONE && ll_link_gg.visibility == View.GONE) {
            line_kubdee.visibility = View.GONE
        } else {
            line_kubdee.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RC_GOOGLE_LOGIN must match the code used when starting the Google intent; every other
        // result is passed to the Facebook handler.
        if (requestCode == AppConstant.RC_GOOGLE_LOGIN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when sign-in did not succeed. That case is only
                // printed, with no toast.
                val account = task.getResult(ApiException::class.java)
                if (account != null){
                    linkViewModel.handleGoogleSignInResult(account)
                } else {
                    // A null account with no exception shows the generic alert_error toast.
                    Toast.makeText(this, getString(R.string.alert_error), Toast.LENGTH_SHORT).show()
                }

            } catch (e: ApiException) {
                e.printStackTrace()
            }
        } else {
            // The raw request code, result code and data are forwarded, leaving the Facebook
            // handler to recognise its own request.
            linkViewModel.handleFacebookSignInResult(requestCode, resultCode, data)
        }
    }
}
