/*
 * Shows service categories as swipeable pages under a tab strip. init asks ServicePagerViewModel
 * to load categories, and setObserver connects its loading, alertMessage and categories LiveData
 * to the progress bar, to toasts or a session timeout, and to the pager. When a list arrives,
 * initViewPager puts a ServicePagerAdapter on viewpager, links tab_promotion to it, and setTabs
 * swaps each tab for an inflated item_tab view. The selected tab's text is colored dld40 and the
 * others txt_black.
 */
package com.lanvitix.android.dld.ui.content.service.pager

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

import kotlinx.android.synthetic.main.fragment_service_pager.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ServicePagerFragment : BaseFragment() {

    companion object {
        fun newInstance(): ServicePagerFragment {
            return ServicePagerFragment()
        }
    }

    /**
     * Assigned in onAttach and used for font assets and colors; reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context
    private val servicePagerViewModel: ServicePagerViewModel by viewModel()
    private val appUtil: AppUtil by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_service_pager, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Synthetic view ids such as progressBar and viewpager only resolve once onCreateView has
        // returned a view, which is the case from here on.
        initFragment()
    }

    override fun init() {
        servicePagerViewModel.loadCategory()
    }

    override fun setObserver() {
        // Observers tied to viewLifecycleOwner stop when the view is destroyed, so these callbacks
        // never touch views that are gone.
        servicePagerViewModel.loading.observe(viewLifecycleOwner, Observer {
            if (it) {
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }
        })

        servicePagerViewModel.alertMessage.observe(viewLifecycleOwner, Observer {
            // A message containing "Resource:" is mapped by FunctionUtil to a string resource id.
            // Otherwise, text after "ONSTO" goes to appUtil.sessionTimeOut, and any other message
            // is shown as is.
            if (it.contains("Resource:")) {
                Toast.makeText(activity, getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
            } else {
                if (it.contains("ONSTO")) {
                    appUtil.sessionTimeOut(activity, it.substringAfter("ONSTO"))
                } else {
                    Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
                }
            }
        })

        servicePagerViewModel.categories.observe(viewLifecycleOwner, Observer {
            // Each emission rebuilds the adapter and tabs, including the last list LiveData
            // redelivers when the view is recreated.
            initViewPager(it)
        })
    }

    private fun initViewPager(categories: ArrayList<Category>) {
        val categoryAdapter = ServicePagerAdapter(childFragmentManager, categories)
        // The adapter must be set before setupWithViewPager so the TabLayout creates one tab per
        // page from getPageTitle. setTabs then depends on those tabs existing for getTabAt.
        viewpager.adapter = categoryAdapter
        viewpager.offscreenPageLimit = AppConfig.PAGER_LIMIT
        tab_promotion.setupWithViewPager(viewpager)

        setTabs(categories)
    }

    private fun setTabs(categories: ArrayList<Category>) {
        // No tabs to customize when the list is empty
        if (categories.isEmpty()) return
        val inflater = LayoutInflater.from(context)
        // Inflating with a null parent means the root's layout params from item_tab are not
        // applied.
        val tab1: LinearLayout = inflater.inflate(R.layout.item_tab, null) as LinearLayout
        tab1.findViewById<MyNoHLTextView>(R.id.txt_tab).apply {
            text = categories[0].categoryName
            setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/SukhumvitSet-Light.ttf"), Typeface.NORMAL)
            setTextColor(ContextCompat.getColor(mContext, R.color.dld40))
        }
        // Tab 0 gets the selected look, the light font and dld40 color, because the pager starts
        // on page 0.
        tab_promotion.getTabAt(0)?.customView = tab1

        // For example, with three categories this styles tabs 1 and 2 via setTabCat.
        for (i in 1 until categories.size) {
            setTabCat(i, categories)
        }

        tab_promotion.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Keeps the pager in step with the tapped tab, then restyles the tab text.
                viewpager.currentItem = tab.position

                // Every tab was given a custom view in setTabs, which these non-null assertions
                // rely on.
                tab.customView!!.findViewById<MyNoHLTextView>(R.id.txt_tab).apply {
                    setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/SukhumvitSet-Light.ttf"), Typeface.NORMAL)
                    setTextColor(ContextCompat.getColor(mContext, R.color.dld40))
                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView!!.findViewById<MyNoHLTextView>(R.id.txt_tab).apply {
                    // Unselected tabs keep the light font, so after a switch only color marks the
                    // selection. Tabs from setTabCat only get this font once they have been
                    // unselected.
                    setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/SukhumvitSet-Light.ttf"), Typeface.NORMAL)
                    setTextColor(ContextCompat.getColor(mContext, R.color.txt_black))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    private fun setTabCat(i: Int, categories: ArrayList<Category>) {
        val inflater = LayoutInflater.from(context)
        val tab: LinearLayout = inflater.inflate(R.layout.item_tab, null) as LinearLayout
        tab.findViewById<MyNoHLTextView>(R.id.txt_tab).apply {
            setTextColor(ContextCompat.getColor(mContext, R.color.txt_black))
            text = categories[i].categoryName
        }

        // getTabAt returns null for an index with no tab, and the safe call then skips the
        // assignment.
        tab_promotion.getTabAt(i)?.customView = tab
    }

    override fun setViewListener() {
    }

}
