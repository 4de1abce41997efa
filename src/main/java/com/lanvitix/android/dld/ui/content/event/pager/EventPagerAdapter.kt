/*
 * Supplies one EventListFragment per category to the view pager and uses the category name as the
 * page title. FragmentStatePagerAdapter creates the fragments when they are needed, and only the
 * current page is resumed.
 */
package com.lanvitix.android.dld.ui.content.event.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.lanvitix.android.dld.data.model.Category
import com.lanvitix.android.dld.ui.content.event.list.EventListFragment

class EventPagerAdapter(
    fm: FragmentManager,
    private var categories: ArrayList<Category>
) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return categories.size
    }

    /**
     * The entry whose name equals the fixed escaped string passes its name as the key, the same
     * string EventListViewModel.init compares against; every other entry passes its categoryCode.
     */
    override fun getItem(position: Int): Fragment {
        return if(categories[position].categoryName == "\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14")
            EventListFragment.newInstance(categories[position].categoryName)
        else
            EventListFragment.newInstance(categories[position].categoryCode)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categories[position].categoryName
    }
}
