/*
 * Shows the services of one category in a paged, searchable list backed by ServiceListViewModel.
 * The category comes from the arguments Bundle and is handed to the ViewModel in init, followed by
 * a first reload. The ViewModel's updateData signal drives the view: "init" builds a fresh adapter
 * over the ViewModel's own services list, "update" tells that adapter the list grew, and "none"
 * shows the empty placeholder. Search, pull-to-refresh and clearing the search text all end in
 * reload, and scrolling near the end asks for the next page.
 */
package com.lanvitix.android.dld.ui.content.service.list

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.EndlessRecyclerOnScrollListener
import com.lanvitix.android.dld.data.model.content.ServiceLocation
import com.lanvitix.android.dld.ui.BaseFragment
import kotlinx.android.synthetic.main.fragment_service_list.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ServiceListFragment : BaseFragment() {
    //region variable
    private var serviceListAdapter: ServiceListAdapter? = null
    /**
     * Built in setViewListener and null until then, which is why onResume and onPause check it.
     */
    private var textWatcher: TextWatcher? = null
    /**
     * Read from the arguments on every access; a missing argument gives an empty string, which the
     * ViewModel then uses as a category code.
     */
    private val category: String get() = arguments?.getString("category") ?: ""
    private val serviceListViewModel: ServiceListViewModel by viewModel()
    private val appUtil: AppUtil by inject()
    //endregion

    companion object {
        fun newInstance(category: String): ServiceListFragment {
            val fragment = ServiceListFragment()
            // The category is held in the arguments Bundle, which survives recreation.
            fragment.arguments = Bundle().apply { putString("category", category) }
            return fragment
        }
    }

    //region init
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_service_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFragment()
    }

    override fun onResume() {
        super.onResume()
        // The watcher is attached only while resumed, so a text change made while paused does not
        // trigger a reload.
        if (textWatcher != null) {
            txt_search.addTextChangedListener(textWatcher)
        }
    }

    override fun onPause() {
        super.onPause()
        if (textWatcher != null) {
            txt_search.removeTextChangedListener(textWatcher)
        }
    }

    override fun init() {
        // init must come before reload so the first request already carries the category's sort,
        // pin and category code.
        serviceListViewModel.init(category)
        reload()
    }

    override fun setObserver() {
        serviceListViewModel.loading.observe(viewLifecycleOwner, Observer {
            if (it) {
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }
        })

        // Messages containing "Resource:" are turned into a string resource id, those containing
        // the ONSTO marker go to appUtil.sessionTimeOut with the text after the marker, and
        // anything else is shown as it is; a message with both markers takes the first branch.
        serviceListViewModel.alertMessage.observe(viewLifecycleOwner, Observer {
            if (it.contains("Resource:")) {
                Toast.makeText(activity, getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
            } else if (it.contains("ONSTO")) {
                appUtil.sessionTimeOut(activity, it.substringAfter("ONSTO"))
            } else {
                Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
            }
        })

        serviceListViewModel.updateData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it) {
                    "update" -> {
                        recyclerView.visibility = View.VISIBLE
                        dummy.visibility = View.GONE
                        // "update" needs the adapter that "init" created. reload() clears both the
                        // adapter and the list, so the first result after it always arrives as
                        // "init"; an "update" replayed to a recreated view before it is left.
                        serviceListAdapter?.updateData(serviceListViewModel.services)
                    }
                    "init" -> {
                        recyclerView.visibility = View.VISIBLE
                        dummy.visibility = View.GONE
                        initListService(serviceListViewModel.services)
                    }
                    "none" -> {
                        recyclerView.visibility = View.GONE
                        dummy.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    override fun setViewListener() {
        // The swipe spinner is stopped at once; the progressBar driven by loading shows the
        // request instead.
        swipe_container.setOnRefreshListener {
            swipe_container.isRefreshing = false
            reload()
        }

        txt_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                true
            } else {
                false
            }
        }

        btn_search.setOnClickListener { search() }

        textWatcher = object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                val text = txt_search.text
                // Only an emptied field reacts here: the search key is dropped and the unfiltered
                // list reloaded, while typed text waits for search().
                if (text != null && text.isEmpty()) {
                    serviceListViewModel.searchKey = null
                    reload()
                }
            }

            override fun afterTextChanged(editable: Editable) {}
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        }
    }
    //endregion

    //region pullDowm
    private fun search() {
        val text = txt_search.text
        // An empty field sets the key to null rather than an empty string; otherwise the whole
        // text is used, with no trimming.
        if (text != null && text.isEmpty()) {
            serviceListViewModel.searchKey = null
        } else {
            serviceListViewModel.searchKey = txt_search.text.toString()
        }
        reload()
    }

    private fun reload() {
        // Clears the rows on screen and the adapter here; the ViewModel then resets to page 0 and
        // empties its list before fetching.
        recyclerView.removeAllViews()
        serviceListAdapter = null
        serviceListViewModel.reload()
    }
    //endregion

    //region loadingMore
    private fun initListService(services: ArrayList<ServiceLocation>) {
        recyclerView.apply {
            val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            layoutManager = linearLayoutManager
            // The adapter gets the ViewModel's services list itself, so items the ViewModel
            // appends later are already in it when "update" arrives.
            serviceListAdapter = ServiceListAdapter(services, appUtil)
            adapter = serviceListAdapter

            // Removing old listeners first keeps a single load-more listener when "init" runs
            // again after a reload.
            clearOnScrollListeners()
            addOnScrollListener(object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
                override fun onLoadMore(current_page: Int) {
                    // Only a page number above the ViewModel's currentPage starts a load; with
                    // currentPage 2, a callback for page 2 is ignored and one for page 3 fetches
                    // page 3.
                    if (current_page > serviceListViewModel.currentPage) serviceListViewModel.loadMoreService()
                }
            })
        }
    }
    //endregion

}
