package com.lanvitix.android.dld.common.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts half of space on every side of each item, so neighbouring items (the cells of the picture
 * grids) are space apart.
 */
class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Neighbours get space between them, while the outer edges get only half. An odd space
        // loses 1: 5 gives 2 per side and 4 between.
        outRect.set(space / 2, space / 2, space / 2, space / 2)
    }
}
