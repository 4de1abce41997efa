/*
 * Shows a staff inbox of complaints as a list that can be filtered by search text, category,
 * status, start and end date, and sorted. Each filter change writes a field on
 * ComplainInboxViewModel and then calls reload, which clears the list and asks the view model to
 * fetch again. The view model answers through LiveData: loading drives the progress bar,
 * alertMessage becomes a toast or a session timeout, totalResult fills the count label, and
 * updateData says whether to build, refresh or hide the list. Category, status and sort choices
 * come back from dialog fragments as RxBus events, as does a complaint edited on the detail
 * screen.
 */
package com.lanvitix.android.dld.ui.complain.inbox

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.annotation.Subscribe
import com.layernet.thaidatetimepicker.date.DatePickerDialog
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.dialog.SortDialogFragment
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.CustomSwipeToRefresh
import com.lanvitix.android.dld.common.widget.EndlessRecyclerOnScrollListener
import com.lanvitix.android.dld.common.widget.FrameLayoutDisable
import com.lanvitix.android.dld.common.widget.MyEditNoHTextView
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import com.lanvitix.android.dld.data.model.Complain
import com.lanvitix.android.dld.ui.BaseActivity
import com.lanvitix.android.dld.ui.complain.detail.staff.ComplainDetailStaffActivity
import kotlinx.android.synthetic.main.activity_inbox.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.ArrayList
import java.util.Calendar

class ComplainInboxActivity : BaseActivity() {
    /**
     * Koin's viewModel delegate supplies the view model lazily; it holds the filter values, the
     * paging position and the loaded complains list that the adapter is given.
     */
    internal val complainInboxViewModel: ComplainInboxViewModel by viewModel()
    /**
     * Null between a reload and the next "init" signal; "init" builds a new adapter and "update"
     * reuses the existing one.
     */
    private var complainInboxAdapter: ComplainInboxAdapter? = null
    /**
     * Created in setViewListener and attached only while the activity is resumed, so clearing the
     * search box triggers a reload only when the screen is in front.
     */
    private var textWatcher: TextWatcher? = null
    /**
     * Lateinit: assigned in setViewListener, so both date pickers can be opened only after that
     * has run, or access throws.
     */
    private lateinit var onStartDateSetListener: DatePickerDialog.OnDateSetListener
    private lateinit var onExpDateSetListener: DatePickerDialog.OnDateSetListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbox)
        initActivity()
    }

    override fun onResume() {
        super.onResume()
        // The null check covers a resume before setViewListener has created the watcher.
        if (textWatcher != null)
            txt_search.addTextChangedListener(textWatcher)
    }

    override fun onPause() {
        super.onPause()
        if (textWatcher != null)
            txt_search.removeTextChangedListener(textWatcher)
    }

    override fun init() {
        txt_toolbar_title.text = resources.getString(R.string.comp_st_inbox)

        // Both filter labels start with the same text, matching the unset titleCode and
        // statusCode.
        txt_cate.text = "ทั้งหมด"
        txt_status.text = "ทั้งหมด"

        // The first fetch of the inbox.
        reload()
    }

    override fun setObserver() {
        this.complainInboxViewModel.loading.observe(this, Observer { isLoading ->
            if (isLoading)
                progressBar.visibility = View.VISIBLE
            else
                progressBar.visibility = View.GONE
        })
        this.complainInboxViewModel.alertMessage.observe(this, Observer {
            // Messages tagged "Resource:" are turned into a string resource id by FunctionUtil;
            // messages containing "ONSTO" end the session, passing on the text after the marker,
            // so "ONSTOabc" passes "abc"; anything else is shown as it is.
            if (it.contains("Resource:")) {
                Toast.makeText(
                    this,
                    getString(FunctionUtil.getResourceIdFromViewModel(it)),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (it.contains("ONSTO")) {
                appUtil.sessionTimeOut(this, it.substringAfter("ONSTO"))
            } else {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        })
        this.complainInboxViewModel.totalResult.observe(this, Observer {
            // A total of 12 gives "(12 " followed by the list string and ")".
            val total = "($it ${resources.getString(R.string.list)})"
            txt_count.text = total
        })
        this.complainInboxViewModel.updateData.observe(this, Observer {
            // Any value other than these three leaves the screen unchanged.
            when(it){
                "update" -> {
                    recyclerView.visibility = View.VISIBLE
                    dummy.visibility = View.GONE
                    // Relies on an adapter built by an earlier "init"; the view model's list is
                    // passed again so the adapter shows appended pages.
                    complainInboxAdapter!!.updateData(complainInboxViewModel.complains)
                }
                "init" -> {
                    recyclerView.visibility = View.VISIBLE
                    dummy.visibility = View.GONE
                    initListComplain(complainInboxViewModel.complains)
                }
                "none" -> {
                    recyclerView.visibility = View.GONE
                    dummy.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun setViewListener() {
        swipe_container.setOnRefreshListener {
            // The swipe spinner is dismissed at once; progress is shown by progressBar through the
            // loading observer instead.
            swipe_container.isRefreshing = false
            reload()
        }
        btn_search.setOnClickListener {
            search()
        }
        // Only the keyboard's search action is consumed; returning false lets other actions take
        // their default handling.
        txt_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                return@setOnEditorActionListener true
            }
            false
        }
        textWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clearing the box drops the search key and reloads the full list; typing new text
                // does not search until the button or search action is used.
                if (txt_search.text?.length == 0) {
                    complainInboxViewModel.searchKey = null
                    reload()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        }
        btn_cate.setOnClickListener {
            val placeholder = resources.getString(R.string.inbox_cate_hint)
            InboxCategoryDialogFragment.newInstance(
                placeholder
            ).show(supportFragmentManager, "")
        }
        btn_status.setOnClickListener {
            val placeholder = resources.getString(R.string.inbox_status_hint)
            InboxStatusDialogFragment.newInstance(
                placeholder
            ).show(supportFragmentManager, "")
        }
        btn_start_date.setOnClickListener {
            showStartDatePicker(txt_start_date.text.toString())
        }
        btn_end_date.setOnClickListener {
            showExpDatePicker(txt_end_date.text.toString())
        }
        onStartDateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

            val str = dayOfMonth.toString() + "/" + (monthOfYear + 1) + "/" + year
            val workDate = FunctionUtil.convertDateThaiFromPicker(str)
            txt_start_date.text = workDate
            // The Thai-formatted text is parsed back with "th" to get the stored value; the !!
            // throws if the conversion returned null.
            val unixTime = FunctionUtil.getUnixFromDate(workDate!!, "th")
            complainInboxViewModel.startDate = unixTime.toString()
            reload()
        }
        onExpDateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

            val str = dayOfMonth.toString() + "/" + (monthOfYear + 1) + "/" + year
            val expDt = FunctionUtil.convertDateThaiFromPicker(str)


            txt_end_date.text = expDt
            val unixTime = FunctionUtil.getUnixFromDate(expDt!!, "th")
            complainInboxViewModel.endDate = unixTime.toString()
            reload()
        }
        btn_sort.setOnClickListener {
            val placeholder = resources.getString(R.string.inbox_date_hint)
            InboxSortDateDialogFragment.newInstance(
                placeholder
            ).show(supportFragmentManager, "")
        }
    }

    @Subscribe
    fun onChooseSort(event: SortDialogFragment.EventSort) {
        complainInboxViewModel.sort = event.sortCode
        reload()
    }

    @Subscribe
    fun onChooseInboxCategory(event: InboxCategoryDialogFragment.EventInboxCategory){
        complainInboxViewModel.titleCode = event.categoryCode
        txt_cate.text = event.categoryName
        reload()
    }

    @Subscribe
    fun onChooseInboxStatus(event: InboxStatusDialogFragment.EventInboxStatus){
        complainInboxViewModel.statusCode = event.categoryCode
        txt_status.text = event.categoryName
        reload()
    }

    @Subscribe
    fun onChooseInboxDate(event: InboxSortDateDialogFragment.EventInboxSortDate){
        complainInboxViewModel.sortDate = event.categoryCode
        reload()
    }

    @Subscribe
    fun onEditComplainSuccess(event: ComplainDetailStaffActivity.EventEditComplainSuccess) {
        this.complainInboxViewModel.findAndUpdateObject(event.complain)
    }

    //============================= Private Method ===============================
    private fun search() {
        if (txt_search.text?.length == 0)
            complainInboxViewModel.searchKey = null
        else
            complainInboxViewModel.searchKey = txt_search.text.toString()
        reload()
    }

    /**
     * Opens the start picker at today when no date is shown; otherwise the shown Thai date is
     * parsed with "th" and its value used as milliseconds, falling back to today if parsing
     * returns null.
     */
    private fun showStartDatePicker(currentText: String) {
        var year : Int
        var monthOfYear : Int
        var dayOfMonth : Int
        if(currentText.isEmpty()) {
            val calendar = Calendar.getInstance()
            year = calendar.get(Calendar.YEAR)
            monthOfYear = calendar.get(Calendar.MONTH)
            dayOfMonth = calendar.get(Calendar.DATE)

        }else {
            val calendar = Calendar.getInstance()
            val unixTime = FunctionUtil.getUnixFromDate(currentText, "th")
            if(unixTime != null)
                calendar.timeInMillis = unixTime.toLong()

            year = calendar.get(Calendar.YEAR)
            monthOfYear = calendar.get(Calendar.MONTH)
            dayOfMonth = calendar.get(Calendar.DATE)
        }

        val startDateDialog = DatePickerDialog.newInstance(
            onStartDateSetListener,
            year ,monthOfYear ,
            dayOfMonth)
        startDateDialog.show(supportFragmentManager, "start")
    }

    /**
     * Same as showStartDatePicker, but delivers to onExpDateSetListener under the "exp" tag.
     */
    private fun showExpDatePicker(currentText: String) {
        var year : Int
        var monthOfYear : Int
        var dayOfMonth : Int
        if(currentText.isEmpty()) {
            val calendar = Calendar.getInstance()
            year = calendar.get(Calendar.YEAR)
            monthOfYear = calendar.get(Calendar.MONTH)
            dayOfMonth = calendar.get(Calendar.DATE)

        }else {
            val calendar = Calendar.getInstance()
            val unixTime = FunctionUtil.getUnixFromDate(currentText, "th")
            if(unixTime != null)
                calendar.timeInMillis = unixTime.toLong()

            year = calendar.get(Calendar.YEAR)
            monthOfYear = calendar.get(Calendar.MONTH)
            dayOfMonth = calendar.get(Calendar.DATE)
        }

        val expDateDialog = DatePickerDialog.newInstance(
            onExpDateSetListener,
            year ,monthOfYear ,
            dayOfMonth)
        expDateDialog.show(supportFragmentManager, "exp")
    }

    /**
     * Common step after every filter change: hides the keyboard from whichever view has focus,
     * clears the rows, drops the adapter so the next "init" builds a fresh one, then asks the view
     * model to fetch.
     */
    private fun reload() {

        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        recyclerView!!.removeAllViews()
        this.complainInboxAdapter = null
        complainInboxViewModel.reload()
    }

    /**
     * Builds a vertical list around the view model's complains list and wires paging.
     */
    private fun initListComplain(complains: ArrayList<Complain>) {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        val linearLayoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)

        recyclerView.layoutManager = linearLayoutManager

        // The adapter gets the view model's own list, so later "update" signals only need to
        // refresh it.
        this.complainInboxAdapter = ComplainInboxAdapter(complains, appUtil)

        recyclerView.adapter = complainInboxAdapter

        // The listener of the list before this reload goes, so only one asks for more.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
            override fun onLoadMore(current_page: Int) {
                // onLoadMore asks for more only when the listener's page number is past the view
                // model's currentPage, so a page already requested is not fetched twice.
                if (current_page > complainInboxViewModel.currentPage) {
                    complainInboxViewModel.loadMoreInboxComplain()
                }
            }
        })
    }

}
