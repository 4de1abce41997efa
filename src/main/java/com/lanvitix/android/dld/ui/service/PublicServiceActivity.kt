/*
 * Shows a paged list of public service links backed by PublicServiceViewModel. init triggers the
 * first load, and setObserver turns the view model's loading flag into progress bar visibility. It
 * also turns its updateData string into one of three screen states: "none" shows the placeholder,
 * "init" builds the list, and "update" hands the grown list to the existing adapter. initList
 * attaches an endless-scroll listener that asks the view model for further pages as the user
 * scrolls.
 */
package com.lanvitix.android.dld.ui.service

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.widget.EndlessRecyclerOnScrollListener
import com.lanvitix.android.dld.data.model.PublicService
import com.lanvitix.android.dld.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_public_service.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PublicServiceActivity : BaseActivity() {

    /**
     * Stays null until the first "init" state builds it, so the "update" branch depends on "init"
     * having arrived first.
     */
    private var publicServiceAdapter: PublicServiceAdapter? = null

    /**
     * Resolved through Koin on first access and then reused for the activity's lifetime.
     */
    private val publicServiceViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel<PublicServiceViewModel>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_public_service)
        initActivity()

        txt_toolbar_title.text = resources.getString(R.string.home10)
    }

    override fun init() {
        publicServiceViewModel.reload()
    }

    override fun setViewListener() {
    }

    override fun setObserver() {
        publicServiceViewModel.loading.observe(this, Observer {
            if (it) {
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }
        })

        publicServiceViewModel.updateData.observe(this, Observer {
            if (it != null) {
                // Any value other than these three, or null, leaves the screen unchanged.
                when (it) {
                    "none" -> {
                        recyclerView_publicService.visibility = View.GONE
                        dummy.visibility = View.VISIBLE
                    }
                    "init" -> {
                        recyclerView_publicService.visibility = View.VISIBLE
                        dummy.visibility = View.GONE
                        // The adapter receives the view model's own list instance, which later
                        // pages are appended to.
                        initList(publicServiceViewModel.webLinkContents)
                    }
                    "update" -> {
                        recyclerView_publicService.visibility = View.VISIBLE
                        dummy.visibility = View.GONE
                        // The view model only signals "update" when its list already held items,
                        // which follows an earlier "init".
                        publicServiceAdapter!!.updateData(publicServiceViewModel.webLinkContents)
                    }
                }
            }
        })
    }

    fun initList(publicServices: ArrayList<PublicService>) {
        recyclerView_publicService.apply {
            // The same manager is handed to the scroll listener, which needs it to track the
            // visible position.
            val lm = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            layoutManager = lm
            publicServiceAdapter = PublicServiceAdapter(publicServices, appUtil)
            adapter = publicServiceAdapter
            addOnScrollListener(object : EndlessRecyclerOnScrollListener(lm) {
                override fun onLoadMore(current_page: Int) {
                    // Only request the next page once the listener has moved past the loaded one
                    if (current_page > publicServiceViewModel.currentPage) {
                        publicServiceViewModel.loadMore()
                    }
                }
            })
        }
    }
}
