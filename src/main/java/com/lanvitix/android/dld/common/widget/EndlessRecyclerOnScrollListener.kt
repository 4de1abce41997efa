package com.lanvitix.android.dld.common.widget

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when the list is scrolled near its end. Pages count from 0 (the first
 * load), so the first call is onLoadMore(1), then 2, 3... A further call waits until the list has
 * grown, and a list that has shrunk (reloaded) starts counting again.
 */
abstract class EndlessRecyclerOnScrollListener(
    private val linearLayoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    private var currentPage = 0
    private var previousTotal = 0
    private var loading = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val totalItemCount = linearLayoutManager.itemCount
        // A layout manager no longer attached (replaced on reload) has no items and asks for nothing
        if (totalItemCount == 0) return

        // A shrunk list has been reloaded, so paging starts again from page 0.
        if (totalItemCount < previousTotal) {
            currentPage = 0
            previousTotal = totalItemCount
            loading = false
        } else if (loading && totalItemCount > previousTotal) {
            loading = false
        }

        // This fires only on downward scrolls within VISIBLE_THRESHOLD of the end. For example,
        // with 20 items it fires once item 15 is visible.
        if (!loading && dy > 0 &&
            linearLayoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount
        ) {
            previousTotal = totalItemCount
            loading = true
            // Pre-increment makes the first request page 1.
            currentPage++
            onLoadMore(currentPage)
        }
    }

    abstract fun onLoadMore(current_page: Int)

    companion object {
        private const val VISIBLE_THRESHOLD = 5
    }
}
