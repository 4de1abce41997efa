/*
 * Hosts one of two service views in a single container and lets the user switch between them.
 * isMap picks which fragment loadFragment() puts in R.id.container, and the two header buttons
 * flip that flag, swap which button is visible and reload. Only one mode button is visible at a
 * time, and it leads to the other mode.
 */
package com.lanvitix.android.dld.ui.content.service

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.ui.BaseActivity
import com.lanvitix.android.dld.ui.content.service.mapcate.ServiceMapCateFragment
import com.lanvitix.android.dld.ui.content.service.pager.ServicePagerFragment

class ServiceActivity : BaseActivity() {

    /**
     * Starts false, so the first loadFragment() from init() shows the pager list; only the two
     * click listeners change it.
     */
    private var isMap = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service)
        initActivity()
    }

    override fun setObserver() {
    }

    override fun setViewListener() {
        // Each listener sets isMap before calling loadFragment(), because loadFragment() reads the
        // flag to choose the fragment.
        findViewById<ImageView>(R.id.btn_mode_map).setOnClickListener {
            isMap = true
            findViewById<ImageView>(R.id.btn_mode_map).visibility = View.GONE
            findViewById<ImageView>(R.id.btn_mode_list).visibility = View.VISIBLE
            loadFragment()
        }
        findViewById<ImageView>(R.id.btn_mode_list).setOnClickListener {
            isMap = false
            findViewById<ImageView>(R.id.btn_mode_map).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.btn_mode_list).visibility = View.GONE
            loadFragment()
        }
    }

    override fun init() {
        loadFragment()
    }

    /**
     * Builds a new fragment instance on every call and replaces whatever is in R.id.container, so
     * switching modes does not keep the state of the previous fragment.
     */
    private fun loadFragment() {
        if (isMap) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(
                R.id.container,
                ServiceMapCateFragment.newInstance(),
                "ServiceMapCateFragment"
            )
            // commitAllowingStateLoss lets the swap go through even after the activity state has
            // been saved; in that case the change may not survive a restore.
            transaction.commitAllowingStateLoss()
        } else {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(
                R.id.container,
                ServicePagerFragment.newInstance(),
                "ServicePagerFragment"
            )
            transaction.commitAllowingStateLoss()
        }
    }

}
