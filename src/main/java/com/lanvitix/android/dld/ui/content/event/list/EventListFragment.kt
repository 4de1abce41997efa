/*
 * Shows a paged, searchable, sortable list of events for one category, driven by
 * EventListViewModel and its LiveData. init hands the category to the view model and starts the
 * first load. The view model then sends "init", "update" or "none" through updateData, which
 * respectively build a fresh adapter, push new data into the existing adapter, or show the empty
 * placeholder. Pull-to-refresh, the search action, clearing the search field and a sort choice
 * from the event bus all go through reload. The text watcher is created in setViewListener and
 * attached to the search field only from onResume to onPause.
 */
package com.lanvitix.android.dld.ui.content.event.list

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.annotation.Subscribe
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.dialog.SortDialogFragment
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.CustomSwipeToRefresh
import com.lanvitix.android.dld.common.widget.EndlessRecyclerOnScrollListener
import com.lanvitix.android.dld.common.widget.FrameLayoutDisable
import com.lanvitix.android.dld.common.widget.MyEditNoHTextView
import com.lanvitix.android.dld.data.model.content.Event
import com.lanvitix.android.dld.ui.BaseFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class EventListFragment : BaseFragment() {

    private var eventListAdapter: EventListAdapter? = null
    private val appUtil: AppUtil by inject()
    /**
     * Read from the arguments on each access. It is an empty string when none was given.
     */
    private val category: String get() = arguments?.getString("category") ?: ""
    /**
     * Null until setViewListener builds it. onResume and onPause skip the search field while it is
     * null.
     */
    private var textWatcher: TextWatcher? = null
    internal val eventListViewModel: EventListViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_event_list, container, false)



    companion object {
        // The category is kept in the arguments, so a fragment recreated by the system keeps it.
        fun newInstance(category: String): EventListFragment {
            val fragment = EventListFragment()
            fragment.arguments = Bundle().apply { putString("category", category) }
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initFragment()
    }


    override fun onResume() {
        super.onResume()

        // Each resume adds the watcher and each pause removes it, so it never stacks up and never
        // fires while paused.
        if (textWatcher != null)
            view!!.findViewById<MyEditNoHTextView>(R.id.txt_search).addTextChangedListener(textWatcher)
    }

    override fun onPause() {
        super.onPause()
        if (textWatcher != null)
            view!!.findViewById<MyEditNoHTextView>(R.id.txt_search).removeTextChangedListener(textWatcher)
    }


    override fun init() {
        // The category is set before reload, so the first request already carries it.
        eventListViewModel.init(category)
        reload()
    }

    override fun setObserver() {
        eventListViewModel.loading.observe(viewLifecycleOwner, Observer {
            if (it!!)
                view!!.findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.VISIBLE
            else
                view!!.findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.GONE
        })
        eventListViewModel.alertMessage.observe(viewLifecycleOwner, Observer {
            // The checks run in order. A message containing "Resource:" becomes a string resource
            // toast. One containing "ONSTO" ends the session and passes only the text after the
            // marker. Anything else is toasted as is.
            if (it!!.contains("Resource:")) {
                Toast.makeText(activity, resources.getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
            } else if (it.contains("ONSTO"))
                appUtil.sessionTimeOut(activity, it.substringAfter("ONSTO"))
            else
                Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
        })
        eventListViewModel.updateData.observe(viewLifecycleOwner, Observer {
            when (it) {

                "update" -> {
                    // The list stays visible and keeps its adapter and scroll state, unlike
                    // "init".
                    view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    view!!.findViewById<RelativeLayout>(R.id.dummy).visibility = View.GONE

                    // Only the adapter built by an "init" takes the page. After reload() clears it,
                    // an "update" replayed to a recreated view before the next "init" is left.
                    eventListAdapter?.updateData(eventListViewModel.event)
                }
                "init" -> {
                    view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    view!!.findViewById<RelativeLayout>(R.id.dummy).visibility = View.GONE

                    // Builds a new adapter, layout manager and scroll listener around the view
                    // model's current list.
                    initListEvent(eventListViewModel.event)
                }
                "none" -> {
                    // An empty result hides the list and shows the placeholder view instead.
                    view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    view!!.findViewById<RelativeLayout>(R.id.dummy).visibility = View.VISIBLE
                }
            }
        })
    }

    override fun setViewListener() {
        view!!.findViewById<CustomSwipeToRefresh>(R.id.swipe_container).setOnRefreshListener {
            // The swipe spinner is stopped at once; progress is then shown by the loading overlay.
            view!!.findViewById<CustomSwipeToRefresh>(R.id.swipe_container).isRefreshing = false
            reload()
        }
        textWatcher = object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Typing alone does not search. Only a field that has become empty resets the search
            // key and reloads, so clearing the text brings back the unfiltered list.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

                // Clearing the search field resets the search
                val text = view!!.findViewById<MyEditNoHTextView>(R.id.txt_search).text
                if (text != null && text.length == 0) {
                    eventListViewModel.searchKey = null
                    reload()
                }

            }
        }
        // Returning true consumes the search key press; any other editor action is left to the
        // default handling.
        view!!.findViewById<MyEditNoHTextView>(R.id.txt_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                search()
                true
            } else false
        }

        view!!.findViewById<ImageView>(R.id.btn_sort).setOnClickListener {

            val header = resources.getString(R.string.choose_sort)
            // The dialog's result does not come back here; it arrives as an EventSort through
            // onChooseSort.
            SortDialogFragment.newInstance(header, false).show(childFragmentManager, "")
        }
    }

    /**
     * Receives the sort choice posted over RxBus by SortDialogFragment.
     */
    @Subscribe
    fun onChooseSort(event: SortDialogFragment.EventSort) {
        // The new sort code is stored before reload, so the fresh first page is already sorted.
        eventListViewModel.sort = event.sortCode
        reload()
    }

    private fun search() {
        val text = view!!.findViewById<MyEditNoHTextView>(R.id.txt_search).text
        // An empty field clears the filter. Any other text, spaces included, is sent as the search
        // key unchanged.
        if (text != null && text.length == 0)
            eventListViewModel.searchKey = null
        else
            eventListViewModel.searchKey = text.toString()
        reload()
    }


    private fun reload() {
        // The old rows and adapter are dropped before the view model reloads, so rows from the
        // previous query never stay on screen with new data.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).removeAllViews()
        eventListAdapter = null
        eventListViewModel.reload()
    }

    private fun initListEvent(event: ArrayList<Event>) {
        view!!.findViewById<RecyclerView>(R.id.recyclerView)
            .let { recycler ->
                recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.VERTICAL, false).also {
                    eventListAdapter = EventListAdapter(event, appUtil)
                    recycler.adapter = eventListAdapter

                    // Each init replaces the earlier scroll listener, so listeners do not pile up
                    // over reloads.
                    recycler.clearOnScrollListeners()
                    // The listener is built on this same layout manager, so its page count starts
                    // over with each new query.
                    recycler.addOnScrollListener(object : EndlessRecyclerOnScrollListener(it) {
                        override fun onLoadMore(currentPage: Int) {
                            // A load runs only when the listener's page passes the view model's
                            // page. For example, with the view model at page 1, a report of page 2
                            // loads more. A repeated report of 2, once the view model is at 2, is
                            // ignored.
                            if (currentPage > eventListViewModel.currentPage) {
                                eventListViewModel.loadMoreEvent()
                            }
                        }
                    })
                }
            }
    }


}
