/*
 * Hosts a row of category tabs above a container that shows one ServiceMapFragment at a time.
 * Categories come from ServicePagerViewModel: init asks it to load, and setObserver reacts to its
 * loading flag, alert messages and category list. When the list arrives, setTabs builds one custom
 * tab per category and the first category's map goes into the container. Each later tab selection
 * swaps in a new map fragment for that tab's category code.
 */
package com.lanvitix.android.dld.ui.content.service.mapcate

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.android.material.tabs.TabLayout
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.CustomTabLayout
import com.lanvitix.android.dld.common.widget.FrameLayoutDisable
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.data.model.Category
import com.lanvitix.android.dld.ui.BaseFragment
import com.lanvitix.android.dld.ui.content.service.mapcate.map.ServiceMapFragment
import com.lanvitix.android.dld.ui.content.service.pager.ServicePagerViewModel

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ServiceMapCateFragment : BaseFragment() {

    companion object {
        fun newInstance(): ServiceMapCateFragment {
            return ServiceMapCateFragment()
        }
    }

    private var mContext: Context? = null
    /**
     * Holds the map fragment last placed in the container; a new instance replaces it on every
     * category change rather than reusing it.
     */
    private var serviceMapFragment: ServiceMapFragment? = null
    private val servicePagerViewModel: ServicePagerViewModel by viewModel()
    private val appUtil: AppUtil by inject()
    /**
     * Index of the last selected tab, starting at 0; setTabCat gives the tab at this index the
     * light typeface.
     */
    private var currentTabPosition = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_service_map, container, false)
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
        // Only starts the request; the list reaches the screen through the categories observer in
        // setObserver.
        servicePagerViewModel.loadCategory()
    }

    override fun setViewListener() {
    }

    override fun setObserver() {
        servicePagerViewModel.loading.observe(this.viewLifecycleOwner){
            if (it){
                requireView().findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.VISIBLE
            }else{
                requireView().findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.GONE
            }
        }

        servicePagerViewModel.alertMessage.observe(this.viewLifecycleOwner){
            // Text containing "Resource:" is mapped to a string resource id by FunctionUtil and
            // shown localized. Text containing "ONSTO" goes to appUtil.sessionTimeOut with
            // everything after the marker, so "ONSTOabc" passes "abc". Anything else is toasted
            // as-is.
            if (it.contains("Resource:")){
                Toast.makeText(activity, getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
            }else{
                if (it.contains("ONSTO")){
                    appUtil.sessionTimeOut(activity, it.substringAfter("ONSTO"))
                }else{
                    Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
                }
            }
        }

        servicePagerViewModel.categories.observe(this.viewLifecycleOwner){
            // Builds the tabs first, then shows the first category's map; the it[0] reads mean the
            // list must hold at least one category.
            setTabs(it)
            serviceMapFragment = ServiceMapFragment.newInstance(
                it[0].categoryCode
            )
            // commitAllowingStateLoss lets the replace go through after state has been saved,
            // where plain commit would throw; the category name becomes the fragment tag.
            childFragmentManager.beginTransaction()
                .replace(R.id.container, serviceMapFragment!!, it[0].categoryName)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Tabs are added in list order, so a tab's position equals the index of its category, which
     * onTabSelected relies on.
     */
    private fun setTabs(categories: ArrayList<Category>){
        for (i in 0 until categories.size){
            setTabCat(categories[i], i)
        }

        requireView().findViewById<CustomTabLayout>(R.id.tab_promotion).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            // Highlights the chosen label in dld40, records the position and shows a fresh map for
            // that category; with categories A, B, C, tapping the second tab loads B's
            // categoryCode under B's name as tag.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val txtTab = tab.customView!!.findViewById<MyNoHLTextView>(R.id.txt_tab)
                val typeface = Typeface.createFromAsset(context!!.assets, "font/SukhumvitSet-Light.ttf")
                txtTab.setTextColor(ContextCompat.getColor(context!!, R.color.dld40))
                txtTab.setTypeface(typeface, Typeface.NORMAL)

                currentTabPosition = tab.position
                serviceMapFragment = ServiceMapFragment.newInstance(
                    categories[tab.position].categoryCode
                )
                childFragmentManager.beginTransaction()
                    .replace(R.id.container, serviceMapFragment!!, categories[tab.position].categoryName)
                    .commitAllowingStateLoss()
            }

            // Returns the label being left to txt_black, so only the selected tab stays
            // highlighted.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val txtTab = tab.customView!!.findViewById<MyNoHLTextView>(R.id.txt_tab)
                val typeface = Typeface.createFromAsset(context!!.assets, "font/SukhumvitSet-Light.ttf")
                txtTab.setTextColor(ContextCompat.getColor(context!!, R.color.txt_black))
                txtTab.setTypeface(typeface, Typeface.NORMAL)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    /**
     * Inflates item_tab as one tab's custom view; tab 0 starts in the highlight color because the
     * observer shows the first category first.
     */
    private fun setTabCat(category: Category, ix: Int){
        val tab: LinearLayout =
            LayoutInflater.from(context).inflate(R.layout.item_tab, null) as LinearLayout
        val txtTab = tab.findViewById<MyNoHLTextView>(R.id.txt_tab)
        //set default tab 1
        if (ix == 0) {
            txtTab.setTextColor(ContextCompat.getColor(context!!, R.color.dld40))
        } else {
            txtTab.setTextColor(ContextCompat.getColor(context!!, R.color.txt_black))
        }
        txtTab.text = category.categoryName

        //set selected tab
        if (ix == currentTabPosition) {
            val typeface = Typeface.createFromAsset(context!!.assets, "font/SukhumvitSet-Light.ttf")
            txtTab.setTypeface(typeface, Typeface.NORMAL)
        }

        requireView().findViewById<CustomTabLayout>(R.id.tab_promotion)
            .addTab(requireView().findViewById<CustomTabLayout>(R.id.tab_promotion).newTab().setCustomView(tab))
    }
}
