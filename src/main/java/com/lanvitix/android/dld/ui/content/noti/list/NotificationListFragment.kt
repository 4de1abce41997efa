/*
 * Shows one category of notifications in a pull-to-refresh list backed by a view model shared with
 * the hosting activity. Start-up passes the category to the view model and asks it to reload. The
 * view model then reports through updateData whether to show the empty placeholder, build a fresh
 * adapter, or refresh the existing adapter with its current lists. Separate signals show or hide
 * the checkbox of single visible rows. Scrolling both triggers loading of further pages and keeps
 * the checkboxes of the edge rows in step with edit mode.
 */
package com.lanvitix.android.dld.ui.content.noti.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.widget.EndlessRecyclerOnScrollListener
import com.lanvitix.android.dld.data.model.content.Notification
import com.lanvitix.android.dld.ui.BaseFragment
import com.lanvitix.android.dld.ui.content.noti.NotificationViewModel

import kotlinx.android.synthetic.main.fragment_list_white.view.*
import kotlinx.android.synthetic.main.item_noti.view.img_check

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class NotificationListFragment : BaseFragment() {

    private val notificationViewModel: NotificationViewModel by sharedViewModel()

    /**
     * Falls back to an empty string when there are no arguments or no category entry.
     */
    private val category: String get() = arguments?.getString("category") ?: ""

    companion object {
        fun newInstance(category: String): NotificationListFragment =
            NotificationListFragment().apply {
                arguments = Bundle().apply { putString("category", category) }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_list_white, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initFragment()
    }

    /**
     * Category must be set through newInstance before this runs; it is kept in the arguments, so it
     * is restored if the fragment is recreated by the system.
     */
    override fun init() {
        notificationViewModel.init(key = category)
        notificationViewModel.reload()
    }

    override fun setObserver() {
        // The signal names the action. "none", or an empty list, shows the dummy placeholder.
        // "init" creates a new adapter and new scroll listeners. "update" hands the view model's
        // current lists to the existing adapter, so it relies on an adapter made by an earlier
        // "init".
        notificationViewModel.updateData.observe(viewLifecycleOwner, Observer {
            it?.also {
                when (it) {
                    "none" -> {
                        view!!.recyclerView.visibility = View.GONE
                        view!!.dummy.visibility = View.VISIBLE
                    }
                    "init" -> {
                        if (notificationViewModel.notifications.size == 0) {
                            view!!.recyclerView.visibility = View.GONE
                            view!!.dummy.visibility = View.VISIBLE
                        } else {
                            view!!.recyclerView.visibility = View.VISIBLE
                            view!!.dummy.visibility = View.GONE
                            initListNotification(notificationViewModel.notifications)
                        }
                    }
                    "update" -> {
                        if (notificationViewModel.notifications.size == 0) {
                            view!!.recyclerView.visibility = View.GONE
                            view!!.dummy.visibility = View.VISIBLE
                        } else {
                            view!!.recyclerView.visibility = View.VISIBLE
                            view!!.dummy.visibility = View.GONE
                            updateDataAdapter()
                        }
                    }
                }
            }
        })
        // Only a row that is currently laid out has a view holder, so for other positions the
        // lookup gives null and nothing changes. The image is reset to the unchecked box, but the
        // view model's check list is not touched.
        notificationViewModel.showListCheckbox.observe(viewLifecycleOwner, Observer { position ->
            val viewHolder = view?.recyclerView?.findViewHolderForAdapterPosition(position) as NotificationListAdapter.ViewHolder?
            viewHolder?.also {
                it.itemView.img_check.visibility = View.VISIBLE
                it.itemView.img_check.setImageResource(R.mipmap.checkbox)
            }
        })
        notificationViewModel.hideListCheckbox.observe(viewLifecycleOwner, Observer { position ->
            val viewHolder = view?.recyclerView?.findViewHolderForAdapterPosition(position) as NotificationListAdapter.ViewHolder?
            viewHolder?.also {
                it.itemView.img_check.visibility = View.GONE
                it.itemView.img_check.setImageResource(R.mipmap.checkbox)
            }
        })
    }

    override fun setViewListener() {
        view!!.swipe_container.setOnRefreshListener {
            // The spinner is stopped at once rather than when data arrives; the list is then
            // cleared and rebuilt through the view model.
            view!!.swipe_container.isRefreshing = false
            reload()
        }
    }

    private fun reload() {
        view!!.recyclerView.removeAllViews()
        // With the adapter gone, only an "init" signal can show data again, since "update" needs
        // an existing adapter.
        notificationListAdapter = null
        notificationViewModel.reload()
    }

    private var notificationListAdapter: NotificationListAdapter? = null
    private fun updateDataAdapter() {
        notificationListAdapter!!.updateData(
            notifications = notificationViewModel.notifications,
            checkList = notificationViewModel.checkList,
            isEdit = notificationViewModel.isEdit
        )
    }

    private fun initListNotification(notifications: ArrayList<Notification>) {
        view!!.recyclerView.also {
            // Vertical orientation
            val layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
            it.layoutManager = layoutManager
            // The adapter starts with an empty check list and edit mode off, and receives both
            // only with the next updateData call.
            notificationListAdapter = NotificationListAdapter(notifications)
            it.adapter = notificationListAdapter

            // Each "init" replaces the earlier pair of listeners on the same RecyclerView, so
            // repeated inits do not stack them.
            it.clearOnScrollListeners()
            it.addOnScrollListener(object : EndlessRecyclerOnScrollListener(layoutManager) {
                override fun onLoadMore(current_page: Int) {
                    // The listener counts pages on its own, and a page is fetched only when its
                    // count passes the view model's current page. For example, with currentPage 2
                    // a reported page 3 loads more, while a repeated report of 2 does nothing.
                    if (current_page > notificationViewModel.currentPage)
                        notificationViewModel.loadMoreNotification()
                }
            })

            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // Rows bound before edit mode changed keep their old checkbox visibility, so
                    // every scroll sets the first and last visible rows to match isEdit. Rows
                    // between them are not touched here.
                    val firstViewHolder =
                        recyclerView.findViewHolderForAdapterPosition(layoutManager.findFirstVisibleItemPosition()) as NotificationListAdapter.ViewHolder?
                    firstViewHolder?.also {
                        if (notificationViewModel.isEdit)
                            it.itemView.img_check.visibility = View.VISIBLE
                        else
                            it.itemView.img_check.visibility = View.GONE
                    }

                    val lastViewHolder =
                        recyclerView.findViewHolderForAdapterPosition(layoutManager.findLastVisibleItemPosition()) as NotificationListAdapter.ViewHolder?
                    lastViewHolder?.also {
                        if (notificationViewModel.isEdit)
                            it.itemView.img_check.visibility = View.VISIBLE
                        else
                            it.itemView.img_check.visibility = View.GONE
                    }

                }
            })
        }
    }
}
