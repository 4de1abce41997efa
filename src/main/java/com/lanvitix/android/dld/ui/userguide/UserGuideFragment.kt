package com.lanvitix.android.dld.ui.userguide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lanvitix.android.dld.R

/**
 * position comes from the adapter and selects which guide layout this page shows; it is kept in
 * the arguments, which a fragment restored by the system gets back.
 */
class UserGuideFragment(position: Int = 0): Fragment() {
    var layout = 0
    var pos = position

    init {
        arguments = Bundle().apply { putInt("position", position) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        pos = requireArguments().getInt("position")
        // Positions 0–5 map one-to-one to fragment_user_guide1 through fragment_user_guide6.
        when (pos) {
            0-> {
                layout = R.layout.fragment_user_guide1
            }
            1-> {
                layout = R.layout.fragment_user_guide2
            }
            2-> {
                layout = R.layout.fragment_user_guide3
            }
            3-> {
                layout = R.layout.fragment_user_guide4
            }
            4-> {
                layout = R.layout.fragment_user_guide5
            }
            5-> {
                layout = R.layout.fragment_user_guide6
            }
        }

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(layout, container, false)
    }
}
