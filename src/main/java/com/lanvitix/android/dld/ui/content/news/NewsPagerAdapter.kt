/*
 * Supplies the pager with one NewsListFragment per category, using the category name as the page
 * title.
 */
package com.lanvitix.android.dld.ui.content.news

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.lanvitix.android.dld.data.model.Category
import com.lanvitix.android.dld.ui.content.news.list.NewsListFragment

import java.util.ArrayList

/**
 * With this behaviour only the visible page's fragment is resumed. The state adapter may destroy
 * off-screen fragments and keep their saved state.
 */
class NewsPagerAdapter(fm: FragmentManager, private var categories : ArrayList<Category>) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        // The entry with this literal name, which the view model adds with only a name set, passes
        // its name. Every other entry passes its categoryCode.
        return if(categories[position].categoryName == "ทั้งหมด"){
            NewsListFragment.newInstance(categories[position].categoryName)
        }else{
            NewsListFragment.newInstance(categories[position].categoryCode)
        }
    }

    override fun getCount(): Int {
        return categories.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categories[position].categoryName
    }


}
