/*
 * Supplies the guide's six pages, each a UserGuideFragment built for its position. This count must
 * match the activity's last index (5) and the fragment's six layouts.
 */
package com.lanvitix.android.dld.ui.userguide

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class UserGuideAdapter(fa: FragmentActivity): FragmentStateAdapter(fa) {
    override fun createFragment(position: Int): Fragment {
        return UserGuideFragment(position)
    }

    override fun getItemCount(): Int {
        return 6
    }
}
