/*
 * Lists the volunteer's farms page by page from FarmListViewModel and swaps in the result of an ID
 * card search from FarmViewModel. FarmListViewModel signals through updateData whether to build a
 * fresh list, refresh the grown one or show the empty placeholder. Search results arrive through
 * farmsIdCard: an empty result offers to register a farm under that card, and any other result
 * replaces the list and stops paging. Returning from a successful add or edit reruns the search,
 * so the list reflects the save.
 */
package com.lanvitix.android.dld.ui.form.farm

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.EndlessRecyclerOnScrollListener
import com.lanvitix.android.dld.data.model.Farm
import com.lanvitix.android.dld.ui.BaseActivity
import com.lanvitix.android.dld.ui.form.farm.addedit.FarmAddEditActivity
import com.lanvitix.android.dld.ui.form.farm.list.FarmListAdapter
import com.lanvitix.android.dld.ui.form.farm.list.FarmListViewModel
import com.lanvitix.android.dld.ui.form.history.FormHistoryActivity
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_farm.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The volunteer's farms: the list of farms they registered, a search by the owner's ID card, and
 * the ways to add or edit a farm, start a survey of one and open the survey history.
 */
class FarmActivity : BaseActivity() {

    /**
     * Both view models feed the same progress bar and the same showAlert path, so loading and
     * messages look alike whichever one is working.
     */
    private val farmViewModel: FarmViewModel by viewModel()
    private val farmListViewModel: FarmListViewModel by viewModel()
    /**
     * Stays null until initList runs; the "update" branch dereferences it with !!, so an "update"
     * signal must follow an "init".
     */
    private var farmListAdapter: FarmListAdapter? = null

    // True while the list shows the farms of an ID card search, which has no further pages.
    private var isIdCardMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_farm)
        initActivity()
        txt_toolbar_title.text = resources.getString(R.string.farm_title)
    }

    /**
     * Starts the first page load; the farms come back through the updateData observer rather than
     * as a return value.
     */
    override fun init() {
        farmListViewModel.reload()
    }

    override fun setObserver() {
        // Both loaders share one progress bar, so whichever emits last decides whether it is
        // visible.
        farmListViewModel.loading.observe(this) {
            progressBar.visibility = if (it) View.VISIBLE else View.GONE
        }

        farmViewModel.loading.observe(this) {
            progressBar.visibility = if (it) View.VISIBLE else View.GONE
        }

        farmListViewModel.alertMessage.observe(this) {
            showAlert(it)
        }

        farmViewModel.alertMessage.observe(this) {
            showAlert(it)
        }

        // "init" builds a new list from farms, "update" hands the grown list to the existing
        // adapter, and "none" hides the list behind the dummy view; any other value is ignored.
        farmListViewModel.updateData.observe(this) {
            when (it) {
                "init" -> {
                    // A reload leaves search mode, so scrolling to the end loads further pages
                    // again.
                    isIdCardMode = false
                    initList(farmListViewModel.farms)
                }
                "update" -> {
                    farmListAdapter!!.updateData(farmListViewModel.farms)
                }
                "none" -> {
                    recyclerView_farm.visibility = View.GONE
                    dummy.visibility = View.VISIBLE
                }
            }
        }

        farmViewModel.farmsIdCard.observe(this) {
            if (it.isEmpty()) {
                // No farm of this owner yet: offer to register one under the ID card.
                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.alert))
                    .setMessage(resources.getString(R.string.farm_not_found))
                    .setPositiveButton(resources.getString(R.string.farm_add)) { _, _ ->
                        openAddEdit(null, edit_search.text.toString().trim())
                    }
                    .setNegativeButton(resources.getString(R.string.cancel), null)
                    .show()
            } else {
                isIdCardMode = true
                initList(it)
            }
        }
    }

    override fun setViewListener() {
        btn_search.setOnClickListener {
            search()
        }

        // Returning true consumes the keyboard's search action; any other action returns false and
        // keeps its default handling.
        edit_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        btn_add_farm.setOnClickListener {
            openAddEdit(null, null)
        }

        btn_history.setOnClickListener {
            startActivity(Intent(this, FormHistoryActivity::class.java))
        }
    }

    /**
     * An empty box lists the volunteer's farms again; otherwise the box must hold a valid ID card.
     */
    private fun search() {
        // The keyboard is hidden before searching so it does not cover the results.
        this.currentFocus?.let { view ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager?
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
        val idCard = edit_search.text.toString().trim()
        // An empty box drops the current adapter and reloads, and the reload's "init" signal
        // rebuilds the list from scratch.
        if (idCard.isEmpty()) {
            recyclerView_farm.removeAllViews()
            farmListAdapter = null
            farmListViewModel.reload()
        } else if (FunctionUtil.checkValidPersonalId(idCard)) {
            farmViewModel.searchByIdCard(idCard)
        } else {
            Toast.makeText(this, getString(R.string.alert_pid), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each call creates a new layout manager and adapter, so the previous list, paged or searched,
     * is replaced rather than merged.
     */
    private fun initList(farms: ArrayList<Farm>) {
        recyclerView_farm.visibility = View.VISIBLE
        dummy.visibility = View.GONE
        val layoutManager = LinearLayoutManager(recyclerView_farm.context)
        recyclerView_farm.layoutManager = layoutManager
        farmListAdapter = FarmListAdapter(farms) { farm ->
            openAddEdit(farm.id, null)
        }
        recyclerView_farm.adapter = farmListAdapter
        // Without clearing, the endless listener of an earlier list would stay attached and could
        // trigger a second load per scroll.
        recyclerView_farm.clearOnScrollListeners()
        recyclerView_farm.addOnScrollListener(object : EndlessRecyclerOnScrollListener(layoutManager) {
            override fun onLoadMore(current_page: Int) {
                // Paging is skipped in search mode, and a page is requested only when the
                // listener's page number is ahead of currentPage; for example, page 3 against
                // currentPage 2 loads more, while a repeated 2 does nothing.
                if (!isIdCardMode && current_page > farmListViewModel.currentPage) {
                    farmListViewModel.loadMore()
                }
            }
        })
    }

    /**
     * "id" names an existing farm to edit, and "idCard" pre-fills a new farm's card; both null
     * open a blank new farm.
     */
    private fun openAddEdit(id: String?, idCard: String?) {
        val intent = Intent(this, FarmAddEditActivity::class.java)
        intent.putExtra("id", id)
        intent.putExtra("idCard", idCard)
        startActivityForResult(intent, RC_FARM_ADD_EDIT)
    }

    private fun showAlert(message: String) {
        // A message containing "Resource:" is turned into a string resource, one containing
        // "ONSTO" ends the session with the text after that marker, and anything else is shown as
        // is; a message with both markers is treated as a resource.
        if (message.contains("Resource:")) {
            Toast.makeText(this, getString(FunctionUtil.getResourceIdFromViewModel(message)), Toast.LENGTH_SHORT).show()
        } else if (message.contains("ONSTO")) {
            appUtil.sessionTimeOut(this, message.substringAfter("ONSTO"))
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A saved farm shows up in the list (or in the search it was opened from).
        if (requestCode == RC_FARM_ADD_EDIT && resultCode == RESULT_OK) {
            // Rerunning search with the box's current text reloads the whole list when the box is
            // empty, or repeats the ID card search the form was opened from.
            search()
        }
    }

    companion object {
        /**
         * Matches the add or edit screen's result in onActivityResult.
         */
        private const val RC_FARM_ADD_EDIT = 1200
    }
}
