/*
 * Screen for requesting a password reset: the user enters an email, the send button passes it to
 * ForgotPassViewModel, and the activity reacts to that model's LiveData. Loading toggles a
 * progress overlay, alert messages become toasts or a session timeout, and a success message fills
 * an in-layout dialog whose close button ends the activity.
 */
package com.lanvitix.android.dld.ui.user.forgetpass

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.FrameLayoutDisable
import com.lanvitix.android.dld.common.widget.MyEditNoHTextView
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.ui.BaseActivity

import org.koin.androidx.viewmodel.ext.android.viewModel

class ForgotPassActivity : BaseActivity() {

    //==================================== Properties =================================================
    private val forgotPassViewModel : ForgotPassViewModel by viewModel()
    //==================================== Override ===================================================
    override fun init() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pass)
        initActivity()
    }
    //================================ Binding Observer ===============================================
    override fun setObserver() {
        // Visible while a request is in flight and gone otherwise.
        forgotPassViewModel.loading.observe(this, Observer { show ->
            if (show) {
                findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.GONE
            }
        })

        forgotPassViewModel.alertMessage.observe(this, Observer {

            // The branches are tried in order: a message containing Resource: is turned into a
            // string resource id and shown, one containing ONSTO triggers a session timeout with
            // the text after the marker (xONSTOabc passes abc), and anything else is shown as is.
            if (it.contains("Resource:")) Toast.makeText(this, getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
            else if (it.contains("ONSTO")) appUtil.sessionTimeOut(this, it.substringAfter("ONSTO"))
            else Toast.makeText(this, it, Toast.LENGTH_SHORT).show()

        })

        forgotPassViewModel.successMessage.observe(this, Observer {
            val title = resources.getString(R.string.alert)
            showMyDialog(title, it)
        })
    }
    //================================ Binding Listener ===============================================
    override fun setViewListener() {
        findViewById<CardView>(R.id.btn_send).setOnClickListener {

            // Only null or empty text is rejected; text made only of spaces is still sent.
            if (!findViewById<MyEditNoHTextView>(R.id.txt_email).text.isNullOrEmpty()) {
                forgotPassViewModel.forgetPassword(findViewById<MyEditNoHTextView>(R.id.txt_email).text.toString())
            } else {
                Toast.makeText(this, resources.getString(R.string.alert_fill), Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<MyNoHLTextView>(R.id.btn_close).setOnClickListener {
            findViewById<FrameLayout>(R.id.dialog).visibility = View.GONE
            finish()
        }
    }
    //================================ Function =======================================================
    private fun showMyDialog(title: String, message: String) {
        // The success dialog is a FrameLayout in this activity's layout, shown by filling its
        // texts and making it visible rather than by opening a window.
        findViewById<MyNoHLTextView>(R.id.txt_dia_title).text = title
        findViewById<MyNoHLTextView>(R.id.txt_dia_message).text = message
        findViewById<FrameLayout>(R.id.dialog).visibility = View.VISIBLE
    }


}
