/*
 * Shows news as a tabbed pager with one page per category. init sets the toolbar title and asks
 * NewsViewModel to load categories. setObserver connects the view model's LiveData to the screen:
 * the progress overlay, toasts or a session timeout, and the pager. Each category list that
 * arrives builds a NewsPagerAdapter and links the tab strip to it. Each tab's default view is then
 * replaced with an inflated custom view whose text colour follows the selected tab.
 */
package com.lanvitix.android.dld.ui.content.news

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import android.graphics.Typeface

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.CustomTabLayout
import com.lanvitix.android.dld.common.widget.FrameLayoutDisable
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.data.model.Category
import com.lanvitix.android.dld.ui.BaseActivity

import java.util.ArrayList

import kotlin.LazyThreadSafetyMode

import org.koin.androidx.viewmodel.ext.android.getViewModel

class NewsActivity : BaseActivity() {

    /**
     * Created on first access through Koin's getViewModel, so init and setObserver use the same
     * instance.
     */
    private val newsViewModel by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel<NewsViewModel>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)
        initActivity()
    }

    override fun init() {
        findViewById<MyNoHLTextView>(R.id.txt_toolbar_title).text = resources.getString(R.string.home3)

        newsViewModel.loadCategory()
    }

    override fun setViewListener() {

    }

    override fun setObserver() {
        newsViewModel.loading.observe(this, Observer<Boolean> { isLoading ->
            if (isLoading) {
                findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.GONE
            }
        })

        // Markers are checked in order, so a message containing both "Resource:" and "ONSTO" is
        // shown as a resource string. For ONSTO messages only the text after the marker is passed
        // on.
        newsViewModel.alertMessage.observe(this, androidx.lifecycle.Observer {
            if (it.contains("Resource:")) {
                Toast.makeText(this, getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
            } else if (it.contains("ONSTO")) {
                appUtil.sessionTimeOut(this, it.substringAfter("ONSTO"))
            } else {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        })

        // Every emitted list rebuilds the adapter and the tabs from scratch.
        newsViewModel.categories.observe(this, androidx.lifecycle.Observer {
            initViewPager(it)
        })
    }

    private fun initViewPager(li : ArrayList<Category>){
        val adapter = NewsPagerAdapter(supportFragmentManager, li)
        val viewpager = findViewById<ViewPager>(R.id.viewpager)
        viewpager.adapter = adapter
        viewpager.offscreenPageLimit = AppConfig.PAGER_LIMIT
        // setupWithViewPager recreates the tabs from the adapter's page titles, so the custom tab
        // views have to be set after it, which setTabs does.
        findViewById<CustomTabLayout>(R.id.tab_promotion).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))
        setTabs(li)
    }

    @SuppressLint("InflateParams")
    private fun setTabs(li: ArrayList<Category>) {
        val linearLayout = LayoutInflater.from(this).inflate(R.layout.item_tab, null) as LinearLayout
        val txtTab = linearLayout.findViewById<MyNoHLTextView>(R.id.txt_tab)
        txtTab.text = li[0].categoryName
        txtTab.setTypeface(Typeface.createFromAsset(this.assets, "font/SukhumvitSet-Light.ttf"), Typeface.NORMAL)
        txtTab.setTextColor(ContextCompat.getColor(this, R.color.dld40))

        findViewById<CustomTabLayout>(R.id.tab_promotion).getTabAt(0)?.customView = linearLayout

        // Starts at 1 because tab 0 was styled above; with three categories, setTabCat runs for
        // indexes 1 and 2.
        for (i in 1 until li.size) {
            setTabCat(i, li)
        }

        findViewById<CustomTabLayout>(R.id.tab_promotion).addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // The double-bang calls rely on every tab already having a custom view from
                // setTabs or setTabCat.
                val txtTab = tab!!.customView!!.findViewById<MyNoHLTextView>(R.id.txt_tab)
                txtTab.setTypeface(Typeface.createFromAsset(this@NewsActivity.assets, "font/SukhumvitSet-Light.ttf"), Typeface.NORMAL)
                txtTab.setTextColor(ContextCompat.getColor(this@NewsActivity, R.color.txt_black))
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val viewpager = findViewById<ViewPager>(R.id.viewpager)
                // Selecting a tab also moves the pager to the same index, keeping both in step.
                viewpager.currentItem = tab!!.position
                val txtTab = tab.customView!!.findViewById<MyNoHLTextView>(R.id.txt_tab)
                txtTab.setTypeface(Typeface.createFromAsset(this@NewsActivity.assets, "font/SukhumvitSet-Light.ttf"), Typeface.NORMAL)
                txtTab.setTextColor(ContextCompat.getColor(this@NewsActivity, R.color.dld40))
            }

        })
    }

    @SuppressLint("InflateParams")
    private fun setTabCat(i: Int, li: ArrayList<Category>) {
        val linearLayout = LayoutInflater.from(this).inflate(R.layout.item_tab, null) as LinearLayout
        val txtTab = linearLayout.findViewById<MyNoHLTextView>(R.id.txt_tab)
        // Only the colour is set here. The light font is applied when the tab is later selected or
        // unselected.
        txtTab.setTextColor(ContextCompat.getColor(this, R.color.txt_black))
        txtTab.text = li[i].categoryName
        findViewById<CustomTabLayout>(R.id.tab_promotion).getTabAt(i)?.customView = linearLayout
    }
}
