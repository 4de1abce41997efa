/*
 * Runs the first-launch guide: a ViewPager2 fed by UserGuideAdapter shows six pages that the user
 * steps through with a "next" button rather than by swiping. Reaching index 5 hides that button.
 * The main button works on any page: it records that the guide has been seen in
 * MyPreferenceManager, opens LoginActivity and closes this screen.
 */
package com.lanvitix.android.dld.ui.userguide

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.viewpager2.widget.ViewPager2
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.common.widget.MyNoHMTextView
import com.lanvitix.android.dld.data.local.MyPreferenceManager
import com.lanvitix.android.dld.ui.BaseActivity
import com.lanvitix.android.dld.ui.user.login.LoginActivity
import org.koin.android.ext.android.inject

class UserGuideActivity: BaseActivity() {
    private val myPreferenceManager: MyPreferenceManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_guide)
        initActivity()

        // With swiping off, btn_next is the only way to change page, so its index-5 check always
        // sees the page the user is on.
        findViewById<ViewPager2>(R.id.fragment_content).isUserInputEnabled = false

        val adapter = UserGuideAdapter(this)
        findViewById<ViewPager2>(R.id.fragment_content).adapter = adapter
    }

    override fun init() {
        val layout = findViewById<RelativeLayout>(R.id.rootLayout)
        overlapStatusBar(layout)
    }

    override fun setViewListener() {
        findViewById<MyNoHMTextView>(R.id.btn_next).setOnClickListener {
            // Advances one page; going from index 4 to 5 makes the check below hide the button.
            findViewById<ViewPager2>(R.id.fragment_content).setCurrentItem(findViewById<ViewPager2>(R.id.fragment_content).currentItem+1)
            // Last guide page: hide "next" and restyle the main button
            if (findViewById<ViewPager2>(R.id.fragment_content).currentItem == 5){
                findViewById<MyNoHMTextView>(R.id.btn_next).visibility = View.GONE
                findViewById<MyNoHLTextView>(R.id.btn_main).setBackgroundResource(R.drawable.btn_round_transparent)
            }
        }

        findViewById<MyNoHLTextView>(R.id.btn_main).setOnClickListener {
            // Because this handler runs on any page, the user can skip the rest of the guide.
            myPreferenceManager.setIsFirst(false)
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("skipLogin", false)
            startActivity(intent)
            // Finishing removes the guide from the back stack, so Back from login does not return
            // here.
            finish()
        }
    }

    override fun setObserver() {
    }
}
