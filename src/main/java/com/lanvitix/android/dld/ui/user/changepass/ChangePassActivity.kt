/*
 * Lets the user change their password. editPassword validates the three fields locally and only
 * then hands them to ChangePassViewModel.editPassword. The activity observes loading to toggle the
 * progress bar, alertMessage to show errors or trigger a session timeout, and editSuccess to show
 * an in-layout dialog whose close button ends the activity.
 */
package com.lanvitix.android.dld.ui.user.changepass

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_change_pass.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChangePassActivity : BaseActivity() {

    private val changePassViewModel: ChangePassViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pass)
        initActivity()
    }

    override fun setObserver() {
        changePassViewModel.loading.observe(this, Observer {
            if (it) progressBar.visibility = View.VISIBLE
            else progressBar.visibility = View.GONE
        })

        changePassViewModel.alertMessage.observe(this, Observer {
            // Messages tagged "Resource:" name a string resource resolved through FunctionUtil.
            // Messages containing "ONSTO" pass the text after that marker to sessionTimeOut, and
            // anything else is shown as is.
            if (it.contains("Resource:")) {
                Toast.makeText(this,getString(FunctionUtil.getResourceIdFromViewModel(it)),Toast.LENGTH_SHORT).show()
            }
            else if (it.contains("ONSTO")) {
                appUtil.sessionTimeOut(this,it.substringAfter("ONSTO"))
            }
            else {
                Toast.makeText(this,it,Toast.LENGTH_SHORT).show()
            }
        })

        changePassViewModel.editSuccess.observe(this, Observer {
            if (it) {
                showMyDialog(getString(R.string.alert),getString(R.string.alert_update_success))
            }
            else {
                Toast.makeText(this,getString(R.string.alert_fail),Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun setViewListener() {
        btn_send.setOnClickListener {
            editPassword()
        }

        // dialog is a view inside this layout, so it is hidden by changing its visibility before
        // the activity closes.
        btn_close.setOnClickListener {
            dialog.visibility = View.GONE
            finish()
        }
    }

    override fun init() {
        txt_toolbar_title.text = resources.getString(R.string.pf_change_pass)
    }

    private fun showMyDialog(title : String, message : String) {
        txt_dia_title.text = title
        txt_dia_message.text = message
        dialog.visibility = View.VISIBLE
    }

    /**
     * Checks run in a fixed order and stop at the first failure: all fields filled, containThai
     * false for the new password, new exactly equal to confirm, then a length of at least 8
     * characters. For example, "abc1234" fails with alert_pass_len while "abc12345" is sent. The
     * old password is only checked for being filled.
     */
    private fun editPassword() {
        if (FunctionUtil.isFilled(txt_cp_old ,txt_cp_new , txt_cp_confirm)) {
            if (!FunctionUtil.containThai(txt_cp_new.text.toString())) {
                if (txt_cp_new.text.toString() == txt_cp_confirm.text.toString()) {
                    if (txt_cp_new.text!!.length >= 8) {
                        changePassViewModel.editPassword(txt_cp_old.text.toString() , txt_cp_new.text.toString() , txt_cp_confirm.text.toString())
                    }
                    else {
                        Toast.makeText(this,getString(R.string.alert_pass_len),Toast.LENGTH_SHORT).show()
                    }
                }
                else {
                    Toast.makeText(this,getString(R.string.alert_con_pass),Toast.LENGTH_SHORT).show()
                }
            }
            else {
                Toast.makeText(this,getString(R.string.alert_thai_cha_pass),Toast.LENGTH_SHORT).show()
            }
        }
        else {
            Toast.makeText(this,resources.getString(R.string.alert_fill),Toast.LENGTH_SHORT).show()
        }
    }

}
