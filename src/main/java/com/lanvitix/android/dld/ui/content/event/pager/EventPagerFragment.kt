/*
 * Hosts the event category tabs. init asks EventPagerViewModel for categories, and when the
 * categories LiveData emits, an EventPagerAdapter is built, bound to the ViewPager and linked to
 * the TabLayout. Each tab gets a custom view inflated from item_tab, so the selected tab can be
 * drawn in dld40 and the others in txt_black. The loading and alert LiveData drive a progress bar,
 * toasts or a session-timeout call.
 */
package com.lanvitix.android.dld.ui.content.event.pager

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.google.android.material.tabs.TabLayout
import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.data.model.Category
import com.lanvitix.android.dld.ui.BaseFragment

import kotlinx.android.synthetic.main.fragment_event_pager.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class EventPagerFragment : BaseFragment() {

    companion object {
        fun newInstance() = EventPagerFragment()
    }

    private val eventPagerViewModel: EventPagerViewModel by viewModel()
    private val appUtil:AppUtil by inject()
    /**
     * Set in onAttach and used for assets and colors in the tab views, so the tab-building methods
     * need the fragment to be attached first.
     */
    private lateinit var mContext:Context

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_event_pager, container, false)
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initFragment()
    }

    override fun init() {
        eventPagerViewModel.loadCategory()
    }

    override fun setObserver() {
        eventPagerViewModel.loading.observe(viewLifecycleOwner, Observer {
            if (it) {
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }

        })

        // Messages are routed by their content: "Resource:" marks a resource id that FunctionUtil
        // turns into a string, text containing "ONSTO" starts a session timeout with the part
        // after that marker, and anything else is shown as it is.
        eventPagerViewModel.alertMessage.observe(viewLifecycleOwner, Observer {
            if (it.contains("Resource:")) {
                Toast.makeText(
                    activity,
                    getString(FunctionUtil.getResourceIdFromViewModel(it)),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else if(it.contains("ONSTO")){
                appUtil.sessionTimeOut(activity, it.substringAfter("ONSTO"))
            } else {
                Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
            }

        })

        // Each emission builds a new adapter and new tabs, so another loadCategory result replaces
        // the whole pager.
        eventPagerViewModel.categories.observe(viewLifecycleOwner, Observer {
            initViewPager(it)
        })

    }

    override fun setViewListener() {
    }

    private fun initViewPager(categories: ArrayList<Category>) {
        val fragmentAdapter = EventPagerAdapter(childFragmentManager, categories)
        viewpager.adapter = fragmentAdapter
        // offscreenPageLimit keeps this many pages on each side of the current one alive.
        viewpager.offscreenPageLimit = AppConfig.PAGER_LIMIT

        // setupWithViewPager creates one tab per adapter page from getPageTitle, and this has to
        // happen before setTabs, which gets those tabs with getTabAt to set their views.
        tab_promotion.setupWithViewPager(viewpager)

        setTabs(categories)

    }

    @SuppressLint("InflateParams")
    private fun setTabs(categories: ArrayList<Category>) {
        val inflater = LayoutInflater.from(context)

        // The listener is added only after this, so the first tab's selected look is set here
        // directly; index 0 exists because the view model always puts its own entry first.
        val tabView = inflater.inflate(R.layout.item_tab, null) as LinearLayout
        val txtTitle = tabView.findViewById<MyNoHLTextView>(R.id.txt_tab)
        txtTitle.text = categories[0].categoryName
        txtTitle.setTypeface(
            Typeface.createFromAsset(
                mContext.assets,
                "font/SukhumvitSet-Light.ttf"
            ),
            Typeface.NORMAL
        )
        txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.dld40))
        tab_promotion.getTabAt(0)?.customView = tabView

        // Tab 0 is skipped because it was given the selected style above.
        for (i in 1 until categories.size) {
            setTabCat(i, categories)
        }

        // Selecting or unselecting swaps the text color between dld40 and txt_black. The !! calls
        // assume every tab has a custom view, which setTabs gives to each tab that
        // setupWithViewPager created.
        tab_promotion.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val txtTitle = tab!!.customView!!.findViewById<MyNoHLTextView>(R.id.txt_tab)
                txtTitle.setTypeface(
                    Typeface.createFromAsset(
                        mContext.assets,
                        "font/SukhumvitSet-Light.ttf"
                    ),
                    Typeface.NORMAL
                )
                txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.txt_black))
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Moves the pager to the page of the chosen tab.
                viewpager.currentItem = tab!!.position
                val txtTitle = tab.customView!!.findViewById<MyNoHLTextView>(R.id.txt_tab)
                txtTitle.setTypeface(
                    Typeface.createFromAsset(
                        mContext.assets,
                        "font/SukhumvitSet-Light.ttf"
                    ),
                    Typeface.NORMAL
                )
                txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.dld40))
            }
        })
    }

    @SuppressLint("InflateParams")
    private fun setTabCat(i: Int, categories: ArrayList<Category>) {
        val inflater = LayoutInflater.from(context)
        val tabView = inflater.inflate(R.layout.item_tab, null) as LinearLayout
        val txtTitle = tabView.findViewById<MyNoHLTextView>(R.id.txt_tab)
        txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.txt_black))
        txtTitle.text = categories[i].categoryName
        tab_promotion.getTabAt(i)?.customView = tabView
    }


}
