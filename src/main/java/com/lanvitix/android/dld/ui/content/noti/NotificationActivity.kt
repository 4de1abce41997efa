/*
 * Shows notification categories as tabs, with a NotificationListFragment for the chosen category
 * in the container, and a bottom edit menu for read and delete actions. init asks
 * NotificationViewModel for categories. The categories observer builds the tabs and shows the
 * first category. Tab selection and the reloadAll observer both swap the fragment for
 * currentTabPosition, which they share. Every swap closes the edit menu, so the view model's edit
 * mode never carries over to a new list.
 */
package com.lanvitix.android.dld.ui.content.noti

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer

import com.google.android.material.tabs.TabLayout
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.manager.AnimationAdder
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.CustomTabLayout
import com.lanvitix.android.dld.common.widget.FrameLayoutDisable
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.data.model.Category
import com.lanvitix.android.dld.ui.BaseActivity
import com.lanvitix.android.dld.ui.content.noti.list.NotificationListFragment

import org.koin.androidx.viewmodel.ext.android.getViewModel

class NotificationActivity: BaseActivity() {
    /**
     * Resolved through Koin on first access, in init or setObserver.
     */
    private val notificationViewModel: NotificationViewModel by lazy {
        getViewModel<NotificationViewModel>()
    }
    private var notificationListFragment: NotificationListFragment?= null
    /**
     * Index of the selected tab. The tab listener writes it and the reloadAll observer reads it to
     * rebuild the same category. It starts at 0, matching the first tab that setTabCat highlights.
     */
    private var currentTabPosition : Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noti)
        initActivity()
    }

    override fun init() {
        notificationViewModel.loadCategory()
    }

    override fun setObserver() {
        notificationViewModel.loading.observe(this, Observer {
            if (it) {
                findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.GONE
            }
        })

        // Alerts are routed by marker, checked in order. Text containing "Resource:" is turned
        // into a string resource id and shown as a toast. Text containing "ONSTO" passes whatever
        // follows the marker to sessionTimeOut. Anything else is shown as a toast as is.
        notificationViewModel.alertMessage.observe(this, Observer { alertMessage: String ->
            if (alertMessage.contains("Resource:")){
                Toast.makeText(this,getString(FunctionUtil.getResourceIdFromViewModel(alertMessage)),Toast.LENGTH_SHORT).show()
            }else if (alertMessage.contains("ONSTO")) {
                appUtil.sessionTimeOut(this, alertMessage.substringAfter("ONSTO"))
            }else{
                Toast.makeText(this, alertMessage, Toast.LENGTH_SHORT).show()
            }
        })

        // Indexes it[0], so this relies on the category list holding at least one entry.
        notificationViewModel.categories.observe(this, Observer {
            this.setTabs(it)
            notificationListFragment = NotificationListFragment.newInstance(it[0].categoryName)
            val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
            ft.replace(
                R.id.container,
                notificationListFragment!!,
                it[0].categoryName
            )
            // Commits even if the state is already saved, for example when LiveData delivers after
            // onSaveInstanceState, but such a transaction may be lost on restore.
            ft.commitAllowingStateLoss()
            hideEditMenu()
        })

        // Runs after a bulk read or delete and recreates the current tab's fragment so the list
        // refetches. The argument follows the tab listener's rule: the name for "ทั้งหมด", the
        // code otherwise.
        notificationViewModel.reloadAll.observe(this, Observer {
            Toast.makeText(this, getString(R.string.alert_noti_all), Toast.LENGTH_SHORT).show()
            if (!it.categories.isNullOrEmpty()) {
                // For example, with categories [A, B, C] and currentTabPosition 2, the fragment is
                // built with C's code and tagged with C's name.
                if (it.categories!![currentTabPosition].categoryName == "ทั้งหมด")
                    notificationListFragment = NotificationListFragment.newInstance(it.categories!![currentTabPosition].categoryName)
                else
                    notificationListFragment = NotificationListFragment.newInstance(it.categories!![currentTabPosition].categoryCode)
                val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
                ft.replace(
                    R.id.container,
                    notificationListFragment!!,
                    it.categories!![currentTabPosition].categoryName
                )
                ft.commitAllowingStateLoss()
                hideEditMenu()
            }
        })
    }

    override fun setViewListener() {
        // Toggles on the view model's isEdit flag rather than on the menu's visibility.
        findViewById<CardView>(R.id.btn_edit).setOnClickListener {
            if (notificationViewModel.isEdit)
                hideEditMenu()
            else
                showEditMenu()
        }

        findViewById<MyNoHLTextView>(R.id.btn_readall).setOnClickListener {
            notificationViewModel.readAllNotification()
        }

        findViewById<MyNoHLTextView>(R.id.btn_deleteall).setOnClickListener {
            notificationViewModel.deleteAllNotification()
        }

        // Needs at least one checked item. Deletion runs only from the dialog's confirm button,
        // while cancel just closes it.
        findViewById<MyNoHLTextView>(R.id.btn_delete).setOnClickListener {
            if(notificationViewModel.isNoItemChecked()) {
                Toast.makeText(this, getString(R.string.alert_noti_choose), Toast.LENGTH_SHORT).show()
            }else{
                AlertDialog.Builder(this).apply {
                    setTitle(getString(R.string.alert))
                    setMessage(getString(R.string.alert_noti_delete))
                    setPositiveButton(getString(R.string.confirm)) { _, _ ->
                        notificationViewModel.deleteNotification()
                    }
                    setNegativeButton(getString(R.string.cancel),null)
                    setIcon(android.R.drawable.ic_dialog_alert)
                    show()
                }
            }

        }
        findViewById<MyNoHLTextView>(R.id.btn_read).setOnClickListener {
            if(notificationViewModel.isNoItemChecked()) {
                Toast.makeText(this, getString(R.string.alert_noti_choose), Toast.LENGTH_SHORT)
                    .show()
            }else{
                // Unlike delete, marking the selected items as read needs no confirmation.
                notificationViewModel.readNotification()
            }
        }
    }

    private fun setTabs(categories: ArrayList<Category>){
        // Tabs are added in category order so tab positions match list indices used in the
        // selection listener. Tabs and listener from an earlier call (a replay after rotation)
        // are dropped first.
        findViewById<CustomTabLayout>(R.id.tab_promotion).clearOnTabSelectedListeners()
        findViewById<CustomTabLayout>(R.id.tab_promotion).removeAllTabs()
        for (i in 0 until categories.size){
            this.setTabCat(categories[i],i)
        }

        // The listener is added after the tabs so adding them does not fire a fragment swap; each
        // call to setTabs replaces the listener.
        findViewById<CustomTabLayout>(R.id.tab_promotion).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) { }
            // Restyles the new tab, records its position and replaces the fragment. The font asset
            // is reloaded on every selection.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val tabTextView = tab.customView!!.findViewById<MyNoHLTextView>(R.id.txt_tab)
                val tf: Typeface? = Typeface.createFromAsset(assets, "font/SukhumvitSet-Light.ttf")
                tabTextView.setTextColor(resources.getColor(R.color.dld40))
                tabTextView.setTypeface(tf, Typeface.NORMAL)
                currentTabPosition = tab.position
                if (categories[currentTabPosition].categoryName == "ทั้งหมด")
                    notificationListFragment = NotificationListFragment.newInstance(categories[currentTabPosition].categoryName)
                else
                    notificationListFragment = NotificationListFragment.newInstance(categories[currentTabPosition].categoryCode)
                val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
                ft.replace(
                    R.id.container,
                    notificationListFragment!!,
                    categories[currentTabPosition].categoryName
                )
                ft.commitAllowingStateLoss()
                hideEditMenu()
            }
            // Resets the old tab's text to txt_black so only the selected tab keeps the dld40
            // color.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tabTextView = tab.customView!!.findViewById<MyNoHLTextView>(R.id.txt_tab)
                val tf: Typeface? = Typeface.createFromAsset(assets, "font/SukhumvitSet-Light.ttf")
                tabTextView.setTextColor(ContextCompat.getColor(this@NotificationActivity, R.color.txt_black))
                tabTextView.setTypeface(tf, Typeface.NORMAL)
            }
        })
    }

    /**
     * Inflates item_tab as the tab's custom view, which the tab listener later finds again by
     * txt_tab. Index 0 gets the highlight color and every other index gets black. The light
     * typeface is set only on the tab whose index equals currentTabPosition.
     */
    private fun setTabCat(category: Category,i :Int){
        val tabOne = LayoutInflater.from(this).inflate(R.layout.item_tab, null) as LinearLayout
        val txtTab = tabOne.findViewById<MyNoHLTextView>(R.id.txt_tab)
        if (i == 0) {
            txtTab.setTextColor(ContextCompat.getColor(this, R.color.dld40))
        } else {
            txtTab.setTextColor(ContextCompat.getColor(this, R.color.txt_black))
        }
        txtTab.text = category.categoryName
        if(i == currentTabPosition){
            val tf: Typeface? = Typeface.createFromAsset(assets, "font/SukhumvitSet-Light.ttf")
            txtTab.setTypeface(tf, Typeface.NORMAL)
        }
        // addTab appends, so the tab's position equals i.
        findViewById<CustomTabLayout>(R.id.tab_promotion).addTab(findViewById<CustomTabLayout>(R.id.tab_promotion).newTab().setCustomView(tabOne))
    }

    /**
     * Switches the button label to "finish", slides the edit bar in, and puts the view model in
     * edit mode.
     */
    private fun showEditMenu(){
        findViewById<MyNoHLTextView>(R.id.txt_edit).text = resources.getString(R.string.noti_finish)
        AnimationAdder.moveInBot(findViewById<LinearLayout>(R.id.lledit))
        notificationViewModel.showEditMode()
    }

    /**
     * Hides the bar at once with no animation, then restores the "edit" label and leaves edit
     * mode.
     */
    private fun hideEditMenu(){
        findViewById<LinearLayout>(R.id.lledit).visibility = View.GONE
        findViewById<MyNoHLTextView>(R.id.txt_edit).text = resources.getString(R.string.noti_edit)
        notificationViewModel.hideEditMode()
    }
}
