/*
 * Shows a two-column grid of knowledge items; loading, filtering and paging live in
 * KnowledgeListViewModel, and the screen only turns user input into view model fields and redraws
 * on its LiveData. Every filter change (search text, sort, category, media type, pull to refresh)
 * sets a field on the view model and then goes through reload. reload drops the adapter and asks
 * the view model to reload. The updateData LiveData then drives the list: "init" builds a fresh
 * adapter and scroll listener, "update" hands the grown list to that adapter, and "none" swaps the
 * grid for the empty placeholder. Sort, category and media type choices come back from dialogs as
 * RxBus events.
 */
package com.lanvitix.android.dld.ui.content.knowledge

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hwangjr.rxbus.annotation.Subscribe
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.dialog.CategoryDialogFragment
import com.lanvitix.android.dld.common.dialog.SortDialogFragment
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.CustomSwipeToRefresh
import com.lanvitix.android.dld.common.widget.EndlessRecyclerOnScrollListener
import com.lanvitix.android.dld.common.widget.FrameLayoutDisable
import com.lanvitix.android.dld.common.widget.MyEditNoHTextView
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.data.model.content.Knowledge
import com.lanvitix.android.dld.ui.BaseActivity

import org.koin.androidx.viewmodel.ext.android.viewModel

class KnowledgeListActivity : BaseActivity() {

    private var knowledgeListAdapter: KnowledgeListAdapter? = null
    /**
     * Kept in a field so that onPause removes the same instance onResume added; it stays null
     * until setViewListener builds it.
     */
    private var textWatcher: TextWatcher? = null
    internal val knowledgeListViewModel: KnowledgeListViewModel by viewModel()
    private lateinit var activityIntent: Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_knowledge)
        activityIntent = intent
        initActivity()
    }

    /**
     * Loads the first page as soon as the screen starts, through the same reload path as every
     * later filter change.
     */
    override fun init() {
        findViewById<MyNoHLTextView>(R.id.txt_toolbar_title).text = resources.getString(R.string.knowledge)
        reload()
    }

    override fun setObserver() {
        knowledgeListViewModel.loading.observe(this, Observer { enable ->
            if (enable) {
                findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                findViewById<FrameLayoutDisable>(R.id.progressBar).visibility = View.GONE
            }
        })
        // A message containing "Resource:" is turned into a string resource id and shown from the
        // app's strings. One containing "ONSTO" passes the text after that marker to the
        // session-timeout handler. Anything else is shown as is. "Resource:" is tested first, so a
        // message holding both markers is treated as a resource.
        knowledgeListViewModel.alertMessage.observe(this, Observer { message ->
            if (message.contains("Resource:")) {
                Toast.makeText(this, getString(FunctionUtil.getResourceIdFromViewModel(message)), Toast.LENGTH_SHORT).show()
            } else if (message.contains("ONSTO")) {
                appUtil.sessionTimeOut(this, message.substringAfter("ONSTO"))
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        })
        knowledgeListViewModel.updateData.observe(this, Observer { state ->
            when (state) {
                "update" -> {
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.dummy).visibility = View.GONE
                    // Only the adapter built by "init" since the last reload takes the page; an
                    // "update" replayed to a recreated screen after reload finds none and is left.
                    knowledgeListAdapter?.updateData(knowledgeListViewModel.knowledge)
                }
                "init" -> {
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.dummy).visibility = View.GONE
                    initListKnowledge(knowledgeListViewModel.knowledge)
                }
                "none" -> {
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.dummy).visibility = View.VISIBLE

                }
            }

        })
        // Opens the chooser each time categories gets a value, so when the category button finds
        // the list empty and asks for a load, the dialog appears once a value is posted.
        knowledgeListViewModel.categories.observe(this, Observer { categories ->
            CategoryDialogFragment.newInstance(categories).show(supportFragmentManager, "")
        })
    }

    override fun setViewListener() {
        findViewById<CustomSwipeToRefresh>(R.id.swipe_container).setOnRefreshListener {
            // The swipe spinner is stopped at once; the progressBar driven by the loading LiveData
            // shows progress instead.
            findViewById<CustomSwipeToRefresh>(R.id.swipe_container).isRefreshing = false
            reload()
        }


        // Returning true for the search key consumes the action; other actions fall through to
        // default handling.
        findViewById<MyEditNoHTextView>(R.id.txt_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                true
            } else {
                false
            }
        }
        textWatcher = object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

                // Emptying the field, by hand or by deleting the last character, drops the search
                // key and reloads the unfiltered list; typing text does nothing until the search
                // action is pressed.
                if (findViewById<MyEditNoHTextView>(R.id.txt_search).text != null && findViewById<MyEditNoHTextView>(R.id.txt_search).text!!.isEmpty()) {
                    knowledgeListViewModel.searchKey = null
                    reload()
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(editable: Editable) {

            }
        }


        this.findViewById<ImageView>(R.id.btn_sort).setOnClickListener { view ->
            val message = resources.getString(R.string.choose_sort)
            // The chosen sort arrives later as an RxBus event handled by onChooseSort, not as a
            // result of this call.
            SortDialogFragment.newInstance(
                    message,
                    false
            ).show(supportFragmentManager, "")


        }
        this.findViewById<ImageView>(R.id.btn_cate).setOnClickListener { view ->

            val categories = knowledgeListViewModel.categories.value
            // With no categories yet (null or empty), a load is asked for instead of showing an
            // empty dialog; the categories observer shows the dialog when a value arrives.
            if (categories == null || categories.isEmpty()) {
                knowledgeListViewModel.loadCategory()
            } else {
                CategoryDialogFragment.newInstance(categories).show(supportFragmentManager, "")
            }

        }
    }

    /**
     * Each of the three handlers below sets one filter on the view model and reloads, so filters
     * add up: choosing a category keeps the current sort, search key and media type.
     */
    @Subscribe
    fun onChooseSort(event: SortDialogFragment.EventSort) {
        knowledgeListViewModel.sort = event.sortCode
        reload()
    }

    @Subscribe
    fun onChooseCategory(event: CategoryDialogFragment.EventChooseCategory) {
        knowledgeListViewModel.categoryCode = event.category.categoryCode
        reload()
    }

    @Subscribe
    fun onChooseMediaType(event: MediaTypeDialogFragment.EventChooseMediaType) {
        knowledgeListViewModel.mediaType = event.mediaCode
        reload()
    }

    private fun search() {
        // Blank text maps to null rather than an empty string, as in the text watcher, so the view
        // model sees a single "no search" value.
        if (findViewById<MyEditNoHTextView>(R.id.txt_search).text == null || findViewById<MyEditNoHTextView>(R.id.txt_search).text!!.isEmpty()) {
            knowledgeListViewModel.searchKey = null
        } else {
            knowledgeListViewModel.searchKey = findViewById<MyEditNoHTextView>(R.id.txt_search).text.toString()
        }
        reload()
    }

    /**
     * The watcher is attached only while resumed, so text restored into the field during
     * recreation, before onResume, cannot trigger a reload. Adding it here and removing it in
     * onPause keeps at most one copy attached.
     */
    override fun onResume() {
        super.onResume()
        textWatcher?.let { findViewById<MyEditNoHTextView>(R.id.txt_search).addTextChangedListener(it) }
    }

    override fun onPause() {
        super.onPause()
        textWatcher?.let { findViewById<MyEditNoHTextView>(R.id.txt_search).removeTextChangedListener(it) }
    }

    private fun reload() {
        // Drops the old rows and the adapter before asking for new data, so the first result must
        // come back as "init" to build a fresh adapter.
        findViewById<RecyclerView>(R.id.recyclerView).removeAllViews()
        knowledgeListAdapter = null
        knowledgeListViewModel.reload()
    }

    private fun initListKnowledge(knowledgeList: ArrayList<Knowledge>) {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // Two columns per row; the same layout manager is given to the scroll listener so it
        // measures against this grid.
        val layoutManager = GridLayoutManager(recyclerView.context, 2)
        recyclerView.layoutManager = layoutManager
        knowledgeListAdapter = KnowledgeListAdapter(knowledgeList, appUtil)
        recyclerView.adapter = knowledgeListAdapter
        // Each rebuild replaces the earlier scroll listener with a new one, so only one fires.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(object : EndlessRecyclerOnScrollListener(layoutManager) {
            override fun onLoadMore(current_page: Int) {
                // A page number not above the view model's currentPage is dropped: with
                // currentPage 2, a report of 2 is ignored and a report of 3 calls
                // loadMoreKnowledge.
                if (current_page > knowledgeListViewModel.currentPage) {
                    knowledgeListViewModel.loadMoreKnowledge()
                }

            }
        })
    }
}
