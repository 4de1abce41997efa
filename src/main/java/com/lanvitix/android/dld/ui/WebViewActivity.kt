/*
 * Shows a web page chosen by the mode extra: a survey operation form, a survey history entry, or
 * the policy page, with or without an accept step. Survey modes pass the stored token and ids as
 * query parameters. In policyRegister mode a footer appears whose confirm button unlocks only once
 * the page is scrolled fully down. Confirming then opens the main screen for a logged-in user or
 * continues to registration. The web client closes the activity when a success page finishes
 * loading.
 */
package com.lanvitix.android.dld.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.local.MyPreferenceManager
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.main.MainActivity
import com.lanvitix.android.dld.ui.user.register.RegisterActivity

import kotlinx.android.synthetic.main.activity_web_view.*

import org.koin.android.ext.android.inject

class WebViewActivity : AppCompatActivity() {

    private val commonRepository: CommonRepository by inject()
    private val myPreferenceManager: MyPreferenceManager by inject()

    /**
     * This is set only in policyRegister mode and decides where confirm leads.
     */
    var isLogin = false
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)


        // JavaScript and DOM storage are enabled for every page this activity loads.
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.supportMultipleWindows()
        webView.settings.domStorageEnabled = true

        webView.webViewClient = CustomWebViewClient(this)

        val token: String? = commonRepository.token
        // An unknown or missing mode loads no page and leaves the toolbar and footer visibility
        // unchanged.
        if (intent.getStringExtra("mode") == "survey") {

            val farmId = intent.getStringExtra("farmId")
            val type = intent.getIntExtra("type", 0)
            val farmCode = intent.getStringExtra("farmCode")

            // A null token or id is written into the query string as the text null.
            webView.loadUrl("https://survey.example/app/operation-manage.html?farmId=$farmId&type=$type&farmCode=$farmCode&token=$token")
        } else if (intent.getStringExtra("mode") == "surveyHistory") {
            lltoolbar.visibility = View.VISIBLE
            txt_toolbar_title.text = intent.getStringExtra("surveyId")

            val id = intent.getStringExtra("id")
            webView.loadUrl("https://survey.example/app/operation-history.html?id=$id&token=$token")

        } else if (intent.getStringExtra("mode") == "policyRegister") {
            lltoolbar.visibility = View.VISIBLE
            txt_toolbar_title.text = resources.getString(R.string.pf_policy)

            linear_footer.visibility = View.VISIBLE
            isLogin = intent.getBooleanExtra("isLogin", false)


            webView.loadUrl("http://survey.example/app/policy.html")

        } else if (intent.getStringExtra("mode") == "policy") {
            lltoolbar.visibility = View.VISIBLE
            txt_toolbar_title.text = resources.getString(R.string.pf_policy)

            webView.loadUrl("http://survey.example/app/policy.html")

        }

        // The confirm button is enabled only once the content is scrolled to the very bottom
        scrollView.viewTreeObserver.addOnScrollChangedListener {
            // This measures the distance from the viewport bottom to the last child's bottom. For
            // example, a child bottom of 2000, a height of 800 and a scrollY of 1200 give 0 and
            // enable confirm, while scrolling back up disables it again.
            if (scrollView.getChildAt(scrollView.childCount - 1).bottom - (scrollView.height + scrollView.scrollY) == 0) {

                btn_confirm.background = resources.getDrawable(R.drawable.btn_yellow)
                btn_confirm.setTextColor(resources.getColor(R.color.txt_brown))

                btn_confirm.isEnabled = true
            } else {

                btn_confirm.background = resources.getDrawable(R.drawable.btn_gray)
                btn_confirm.setTextColor(resources.getColor(R.color.txt_grey))
                btn_confirm.isEnabled = false

            }
        }

        btn_confirm.setOnClickListener {
            if (isLogin) {

                // The privacy acceptance is stored only when a user profile exists.
                val userProfile = commonRepository.getUserProfile()
                if (userProfile != null) {
                    myPreferenceManager.setUserPrivacy(userProfile.id)
                }

                // This local intent shadows the activity's own intent inside the listener.
                val intent = Intent(this, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                // finishAffinity closes this activity and those below it in the task, so back does
                // not return to earlier screens.
                finishAffinity()
            } else {
                startActivity(Intent(this, RegisterActivity::class.java))
                finish()
            }
        }

        btn_cancel.setOnClickListener {
            finish()
        }
    }

    class CustomWebViewClient(val activity: Activity) : WebViewClient() {
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            // Shows the WebView's error description as a short toast, and the page stays open.
            Toast.makeText(activity, description, Toast.LENGTH_SHORT).show()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            if (url != null) {
                // The URL is matched by substring, so any URL containing the success address,
                // including one with a query or fragment, also closes the activity.
                if (url.contains("http://devserver.example:8081/app-web/success.html"))
                    activity.finish()


            }
        }
    }
}
