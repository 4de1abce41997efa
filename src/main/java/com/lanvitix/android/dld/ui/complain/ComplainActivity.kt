/*
 * Shows the complaint menu screen. Each of five buttons opens AddComplainActivity with a "type"
 * extra from complain1 to complain5. A history button opens ComplainHistoryActivity. An inbox row,
 * made visible only for staff users, opens ComplainInboxActivity when the stored user profile is
 * approved, and otherwise shows an alert. The layout is set in onCreate before initActivity, so
 * the overridden BaseActivity hooks (init, setViewListener, setObserver) can look up views in it.
 */
package com.lanvitix.android.dld.ui.complain

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseActivity
import com.lanvitix.android.dld.ui.complain.add.AddComplainActivity
import com.lanvitix.android.dld.ui.complain.history.ComplainHistoryActivity
import com.lanvitix.android.dld.ui.complain.inbox.ComplainInboxActivity
import org.koin.android.ext.android.inject

class ComplainActivity : BaseActivity() {

    /**
     * Koin resolves this lazily on first access, and the only access is the inbox click handler.
     */
    private val commonRepository by inject<CommonRepository>()

    private var isPopupShow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before initActivity, because the hooks find views with findViewById and
        // those views only exist once the layout is inflated.
        setContentView(R.layout.activity_complain)
        initActivity()
    }

    override fun init() {
        findViewById<MyNoHLTextView>(R.id.txt_toolbar_title).text = resources.getString(R.string.home1_)
        findViewById<MyNoHLTextView>(R.id.btn_complainHistory).visibility = View.VISIBLE
        // Non-staff users get GONE rather than INVISIBLE, so the inbox row takes no space in the
        // layout.
        if (appUtil.isStaff()) {
            findViewById<RelativeLayout>(R.id.btn_complainInbox).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.btn_complainInbox).visibility = View.GONE
        }
    }

    override fun setViewListener() {
        // The five complaint buttons differ only in the "type" string they pass, which is how
        // AddComplainActivity is told which category was picked.
        findViewById<RelativeLayout>(R.id.btn_complain1).setOnClickListener {
            startActivity(Intent(this, AddComplainActivity::class.java).apply {
                putExtra("type", "complain1")
            })
        }
        findViewById<RelativeLayout>(R.id.btn_complain2).setOnClickListener {
            startActivity(Intent(this, AddComplainActivity::class.java).apply {
                putExtra("type", "complain2")
            })
        }
        findViewById<RelativeLayout>(R.id.btn_complain3).setOnClickListener {
            startActivity(Intent(this, AddComplainActivity::class.java).apply {
                putExtra("type", "complain3")
            })
        }
        findViewById<RelativeLayout>(R.id.btn_complain4).setOnClickListener {
            startActivity(Intent(this, AddComplainActivity::class.java).apply {
                putExtra("type", "complain4")
            })
        }
        findViewById<RelativeLayout>(R.id.btn_complain5).setOnClickListener {
            startActivity(Intent(this, AddComplainActivity::class.java).apply {
                putExtra("type", "complain5")
            })
        }
        findViewById<MyNoHLTextView>(R.id.btn_complainHistory).setOnClickListener {
            startActivity(Intent(this, ComplainHistoryActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.btn_complainInbox).setOnClickListener {
            // The profile is read on each click rather than once in init, so an approval stored
            // after the screen opened is picked up on the next tap.
            val profile = commonRepository.getUserProfile()
            if(profile!!.approve) {
                startActivity(Intent(this, ComplainInboxActivity::class.java))
            }
            else {
                // Unapproved staff see only this dialog. The close button has a null listener, so
                // it just dismisses the dialog.
                AlertDialog.Builder(this)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.alert_admin_approve)
                    .setPositiveButton(resources.getString(R.string.close), null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show()
            }
        }
    }

    override fun setObserver() {

    }

}
