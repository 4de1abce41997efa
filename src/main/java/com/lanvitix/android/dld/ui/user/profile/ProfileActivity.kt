/*
 * Shows the signed-in user's profile and links to the account screens. The activity observes
 * ProfileViewModel's loading, alertMessage, profile and logoutSuccess streams and updates its
 * views from each one. Every onResume asks the view model to reload the profile, so edits made in
 * screens opened from here appear on return. Logout takes two steps: the confirm dialog calls
 * removeGcmToken, and the activity opens LoginActivity and finishes the task only when
 * logoutSuccess turns true.
 */
package com.lanvitix.android.dld.ui.user.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.LimitSizeTransformation
import com.lanvitix.android.dld.data.model.ProfileH
import com.lanvitix.android.dld.ui.BaseActivity
import com.lanvitix.android.dld.ui.WebViewActivity
import com.lanvitix.android.dld.ui.user.changepass.ChangePassActivity
import com.lanvitix.android.dld.ui.user.editprofile.EditProfileActivity
import com.lanvitix.android.dld.ui.user.editstaff.EditStaffActivity
import com.lanvitix.android.dld.ui.user.link.LinkActivity
import com.lanvitix.android.dld.ui.user.login.LoginActivity

import kotlinx.android.synthetic.main.activity_profile.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class ProfileActivity : BaseActivity() {

    private val profileViewModel: ProfileViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        initActivity()
    }

    /**
     * Reloading here rather than only in onCreate refreshes the name, avatar and buttons after
     * returning from EditProfileActivity or any other screen.
     */
    override fun onResume() {
        super.onResume()
        profileViewModel.getProfile()
    }

    override fun init() {
        layoutFullScreen()
        paddingNavigationBar(rootLayout)
    }

    override fun setObserver() {
        profileViewModel.loading.observe(this, Observer {
            if (it) {
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }
        })

        profileViewModel.alertMessage.observe(this, Observer {
            // Messages are routed by marker: text containing "Resource:" is turned into a string
            // resource id and shown through getString. This test runs first, so a message carrying
            // both markers is toasted and never treated as a timeout.
            if (it.contains("Resource:")) {
                Toast.makeText(this, getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
            } else if (it.contains("ONSTO")) {
                // A message such as "ONSTOexpired" hands "expired", the text after the marker, to
                // sessionTimeOut; any other message is shown as it is.
                appUtil.sessionTimeOut(this, it.substringAfter("ONSTO"))
            } else {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        })

        // Null values are ignored, so the screen keeps its last contents when the repository
        // returns no profile.
        profileViewModel.profile.observe(this, Observer {
            if (it != null) {
                initData(it)
            }
        })

        profileViewModel.logoutSuccess.observe(this, Observer {
            if (it) {
                val intent = Intent(this, LoginActivity::class.java)
                intent.setClass(this, LoginActivity::class.java)
                intent.putExtra("skipLogin", false)
                startActivity(intent)
                // finishAffinity closes this activity and those below it in the task, so Back from
                // the login screen cannot return to the logged-out profile.
                finishAffinity()
            }
        })
    }

    override fun setViewListener() {

        btn_logout.setOnClickListener {
            // Nothing is sent until the user confirms; the negative button has no listener and
            // only dismisses the dialog.
            AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.alert))
                    .setMessage(resources.getString(R.string.alert_logout))
                    .setPositiveButton(resources.getString(R.string.confirm)) { dialog, which ->
                        profileViewModel.removeGcmToken()
                    }
                    .setNegativeButton(resources.getString(R.string.cancel), null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show()
        }

        btn_staff.setOnClickListener {
            // Access is checked again on click with appUtil.isStaff, the same test initData uses
            // to show llstaff.
            if (appUtil.isStaff()) {
                startActivity(Intent(this, EditStaffActivity::class.java))
            } else {
                Toast.makeText(this, resources.getString(R.string.alert_only_staff), Toast.LENGTH_SHORT).show()
            }
        }

        btn_edit_profile.setOnClickListener {
            startActivity(Intent(this, EditProfileActivity::class.java))
        }

        btn_change_pass.setOnClickListener {
            startActivity(Intent(this, ChangePassActivity::class.java))
        }

        btn_link_account.setOnClickListener {
            startActivity(Intent(this, LinkActivity::class.java))
        }

        btn_policy.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("mode", "policy")
            startActivity(intent)
        }
    }

    private fun initData(profile: ProfileH.Profile) {
        val name = "${profile.firstName} ${profile.lastName}"
        txt_name.text = name

        // When googleId or facebookId is set, imageProfile is loaded as a full address; otherwise
        // appUtil.getDownloadUrl builds the address from it. In both cases the image is bounded by
        // PICTURE_SMALL_LIMIT on each side. An empty imageProfile skips loading, leaving whatever
        // img_profile already shows.
        if (!profile.googleId.isNullOrEmpty() || !profile.facebookId.isNullOrEmpty()) {
            if (!profile.imageProfile.isNullOrEmpty()) {
                Glide.with(this)
                        .load(profile.imageProfile)
                        .transform(LimitSizeTransformation(AppConfig.PICTURE_SMALL_LIMIT, AppConfig.PICTURE_SMALL_LIMIT))
                        .placeholder(R.mipmap.avatar)
                        .into(img_profile)
            }
        } else {
            if (!profile.imageProfile.isNullOrEmpty()) {
                Glide.with(this)
                        .load(appUtil.getDownloadUrl(profile.imageProfile!!))
                        .transform(LimitSizeTransformation(AppConfig.PICTURE_SMALL_LIMIT, AppConfig.PICTURE_SMALL_LIMIT))
                        .placeholder(R.mipmap.avatar)
                        .into(img_profile)
            }
        }

        // Change password is offered only to accounts where neither googleId nor facebookId is
        // set.
        if (profile.googleId.isNullOrEmpty() && profile.facebookId.isNullOrEmpty()) {
            btn_change_pass.visibility = View.VISIBLE
        } else {
            btn_change_pass.visibility = View.GONE
        }

        // The role icon and the staff section follow appUtil.isStaff, not any field of the
        // profile.
        if (appUtil.isStaff()) {
            img_role.setImageResource(R.mipmap.role_staff)
            llstaff.visibility = View.VISIBLE
        } else {
            img_role.setImageResource(R.mipmap.role_normal)
            llstaff.visibility = View.GONE
        }
    }
}
