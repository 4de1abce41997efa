/*
 * Shows a searchable, page-by-page list of past survey forms. The view model owns the list and the
 * page counter, and this screen reacts to its loading flag and to the updateData strings: it
 * builds the adapter on "init", refreshes it on "update" and shows the placeholder on "none". The
 * search button or the keyboard search action restarts from page zero with the current keyword,
 * and scrolling near the end asks the view model for the next page with that same keyword.
 */
package com.lanvitix.android.dld.ui.form.history

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.widget.EndlessRecyclerOnScrollListener
import com.lanvitix.android.dld.data.model.FormHistory
import com.lanvitix.android.dld.ui.BaseActivity
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_form_history.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class FormHistoryActivity : BaseActivity() {

    val formHistoryViewModel:FormHistoryViewModel by viewModel()
    private var formHistoryAdapter:FormHistoryAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form_history)
        initActivity()
        txt_toolbar_title.text = resources.getString(R.string.survey_history_title)
    }

    /**
     * Fetches the first page with whatever keyword is already in the search box, which may be
     * empty.
     */
    override fun init() {
        formHistoryViewModel.reload(edit_search.text.toString())
    }

    override fun setObserver() {
        formHistoryViewModel.loading.observe(this, Observer {
            if (it) {
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }
        })

        // The adapter shares the view model's list, so "init" builds it around that list and
        // "update" only makes it redraw after rows were appended.
        formHistoryViewModel.updateData.observe(this, Observer {
            when (it) {
                "init" -> {
                    recyclerView_formHistory.visibility = View.VISIBLE
                    dummy.visibility = View.GONE
                    initList(formHistoryViewModel.formHistories)
                }
                "update" -> {
                    recyclerView_formHistory.visibility = View.VISIBLE
                    dummy.visibility = View.GONE
                    formHistoryAdapter!!.updateData(formHistoryViewModel.formHistories)
                }
                "none" -> {
                    recyclerView_formHistory.visibility = View.GONE
                    dummy.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun setViewListener() {
        btn_search.setOnClickListener {
            reload()
        }

        // Only the IME search action is consumed; any other action returns false so default
        // handling still runs.
        edit_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                reload()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    /**
     * Builds a fresh layout manager, adapter and endless-scroll listener (in place of the last
     * one) around the view model's shared list instance.
     */
    fun initList(formHistories:ArrayList<FormHistory>) {
        val layoutManager = LinearLayoutManager(recyclerView_formHistory.context)
        recyclerView_formHistory.layoutManager = layoutManager
        formHistoryAdapter = FormHistoryAdapter(formHistories)
        recyclerView_formHistory.adapter = formHistoryAdapter
        // Dropping earlier listeners keeps a previous list's scroll listener from starting loads
        // after a new search.
        recyclerView_formHistory.clearOnScrollListeners()
        recyclerView_formHistory.addOnScrollListener(object :
            EndlessRecyclerOnScrollListener(layoutManager) {
            override fun onLoadMore(current_page: Int) {
                // A callback only triggers a request when the listener's page is ahead of the view
                // model's page, so a repeat callback for a page already asked for does nothing.
                if (current_page > formHistoryViewModel.currentPage) {
                    formHistoryViewModel.loadMore(edit_search.text.toString())
                }
            }
        })
    }

    fun reload() {
        this.currentFocus?.let { view ->
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager?
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
        // With the adapter gone and the shared list emptied by reload, the next non-empty result
        // arrives as "init" and rebuilds the adapter and scroll listener.
        recyclerView_formHistory.removeAllViews()
        formHistoryAdapter = null
        formHistoryViewModel.reload(edit_search.text.toString())
    }
}
