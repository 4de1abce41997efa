/*
 * Supplies one ServiceListFragment per category, built from its categoryCode, and uses the
 * category name as the page title; with this behavior flag only the current page's fragment is
 * resumed.
 */
package com.lanvitix.android.dld.ui.content.service.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.lanvitix.android.dld.data.model.Category
import com.lanvitix.android.dld.ui.content.service.list.ServiceListFragment

class ServicePagerAdapter(
    fm: FragmentManager,
    private val categories: ArrayList<Category>
) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return categories.size
    }

    override fun getItem(position: Int): Fragment {
        // A fresh fragment is created each time the pager asks for a position that has no saved
        // fragment.
        return ServiceListFragment.newInstance(categories[position].categoryCode)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categories[position].categoryName
    }

}
