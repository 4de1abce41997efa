/*
 * Shows the news list for one category, with search, sorting, pull-to-refresh and loading more as
 * the user scrolls. The view model does the loading. The fragment sets its search key and sort
 * code, calls reload, and reacts to the loading, alertMessage and updateData streams. updateData
 * says whether to build a new adapter ("init"), refresh the current one ("update") or show the
 * empty view ("none"). reload drops the adapter first, so a fresh "init" must arrive before any
 * "update" changes the list.
 */
package com.lanvitix.android.dld.ui.content.news.list

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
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
import com.lanvitix.android.dld.data.model.content.News
import com.lanvitix.android.dld.ui.BaseFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class NewsListFragment : BaseFragment() {

    private var newsListAdapter: NewsListAdapter? = null
    private var textWatcher: TextWatcher? = null

    private val newsListViewModel: NewsListViewModel by viewModel()

    private val appUtil: AppUtil by inject()

    /**
     * An empty string is used when the fragment was made without newInstance or without arguments.
     */
    private val category: String get() = arguments?.getString("category") ?: ""

    companion object {
        fun newInstance(category: String): NewsListFragment {
            val newsFragment = NewsListFragment()
            // Category is kept in the fragment arguments, which survive recreation, and init
            // passes it to the view model.
            newsFragment.arguments = Bundle().apply { putString("category", category) }
            return newsFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
       return inflater.inflate(R.layout.fragment_news_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFragment()
    }

    /**
     * The search watcher is only attached while the fragment is resumed and removed again in
     * onPause. Each add is paired with a remove, so the watcher is never attached twice. It is
     * null until setViewListener has built it.
     */
    override fun onResume() {
        super.onResume()
        textWatcher?.let {
            requireView().findViewById<MyEditNoHTextView>(R.id.txt_search).addTextChangedListener(it)
        }
    }

    override fun onPause() {
        super.onPause()
        textWatcher?.let {
            requireView().findViewById<MyEditNoHTextView>(R.id.txt_search).removeTextChangedListener(it)
        }
    }

    /**
     * Passes the category to the view model before the first load, so that load is filtered by it.
     */
    override fun init() {
        newsListViewModel.init(category)
        reload()
    }

    /**
     * All three observers use viewLifecycleOwner, so they stop when the view is destroyed and
     * attach again to a new view.
     */
    override fun setObserver() {
        newsListViewModel.loading.observe(viewLifecycleOwner,  {
            if (it) {
                requireView().findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                requireView().findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.GONE
            }
        })

        // The order of checks matters. A message with "Resource:" is read as a string resource id,
        // even if it also holds "ONSTO". Otherwise, anything after "ONSTO" is passed to the
        // session timeout handler. Any other text is shown as is.
        newsListViewModel.alertMessage.observe(viewLifecycleOwner, {
            if (it.contains("Resource:")) {
                Toast.makeText(
                    activity,
                    getString(FunctionUtil.getResourceIdFromViewModel(it)),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (it.contains("ONSTO")) {
                appUtil.sessionTimeOut(activity, it.substringAfter("ONSTO"))
            } else {
                Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
            }
        })

        // A value other than the three handled here changes nothing.
        newsListViewModel.updateData.observe(viewLifecycleOwner, {
            when (it) {
                "init" -> {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView)
                        .visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.dummy)
                        .visibility = View.GONE
                    // "init" builds a new adapter. reload() sets the adapter to null, so an "update"
                    // replayed to a recreated view before the next "init" is left.
                    initListNews(newsListViewModel.news)
                }
                "update" -> {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView)
                        .visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.dummy)
                        .visibility = View.GONE
                    newsListAdapter?.updateData(category, newsListViewModel.news)
                }
                "none" -> {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView)
                        .visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.dummy).visibility = View.VISIBLE
                }
            }
        })
    }

    override fun setViewListener() {
        // The swipe spinner is stopped right away; the progressBar overlay shows loading once
        // reload starts.
        requireView().findViewById<CustomSwipeToRefresh>(R.id.swipe_container).setOnRefreshListener {
            requireView().findViewById<CustomSwipeToRefresh>(R.id.swipe_container)
                .setRefreshing(false)
            reload()
        }
        requireView().findViewById<MyEditNoHTextView>(R.id.txt_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    search()
                    return true
                }
                return false
            }
        })
        requireView().findViewById<ImageView>(R.id.btn_search).setOnClickListener{
            search()
        }
        // Fires on each edit, but only acts when the field becomes empty. Clearing the search box
        // then drops the search key and reloads the full list without pressing search.
        textWatcher = object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}

            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (requireView().findViewById<MyEditNoHTextView>(R.id.txt_search).text?.length == 0) {
                    newsListViewModel.searchKey = null
                    reload()
                }
            }
        }
        // The choice comes back through onChooseSort rather than through a callback on the dialog.
        requireView().findViewById<ImageView>(R.id.btn_sort).setOnClickListener {
            SortDialogFragment.newInstance(resources.getString(R.string.choose_sort), false)
                .show(childFragmentManager, "")
        }
    }

    /**
     * Called with the event from the sort dialog. It stores the chosen sort code and reloads from
     * the start.
     */
    @Subscribe
    fun onChooseSort(event: SortDialogFragment.EventSort) {
        newsListViewModel.sort = event.sortCode
        reload()
    }

    /**
     * Empty text clears the search key. Any other text becomes the key, and the list reloads from
     * the start.
     */
    private fun search() {
        if (requireView().findViewById<MyEditNoHTextView>(R.id.txt_search).text?.isEmpty() == true) {
            newsListViewModel.searchKey = null
        } else {
            newsListViewModel.searchKey = (
                java.lang.String.valueOf(
                    requireView().findViewById<MyEditNoHTextView>(R.id.txt_search).text
                )
            )
        }
        reload()
    }

    /**
     * Clears the rows at once so old results do not stay on screen while the new load runs.
     */
    private fun reload() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).removeAllViews()
        newsListAdapter = null
        newsListViewModel.reload()
    }

    /**
     * Builds a new layout manager and adapter each time, so a new "init" never mixes rows from the
     * old list.
     */
    private fun initListNews(newsList: ArrayList<News>) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            layoutManager = mLayoutManager
            newsListAdapter =
                NewsListAdapter(newsList, appUtil)
            adapter = newsListAdapter

            // Removes the scroll listener from the previous init, so only one load-more listener
            // is active.
            clearOnScrollListeners()
            addOnScrollListener(object : EndlessRecyclerOnScrollListener(mLayoutManager) {
                override fun onLoadMore(current_page: Int) {
                    // Asks for more only when the page number from the listener is ahead of the
                    // view model's page. For example, page 2 against currentPage 1 loads, but page
                    // 2 again once currentPage is 2 does not, so the same page is not fetched
                    // twice.
                    if (current_page > newsListViewModel.currentPage) {
                        newsListViewModel.loadMoreNews()
                    }
                }
            })
        }
    }
}
