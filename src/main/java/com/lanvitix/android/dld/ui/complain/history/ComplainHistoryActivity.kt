/*
 * Shows the user's complaint history as a paged list and runs a five-star rating popup for those
 * complaints. The activity observes LiveData from ComplainHistoryViewModel: loading toggles the
 * progress bar, alertMessage becomes a toast or a session timeout, and updateData switches between
 * the empty view, building the list and refreshing it. Star taps store a rating string in the view
 * model, and Send submits it with the id held in currentRealIdComplainShowing. After
 * ratingSuccess, the rated item is patched in the list and removed from unratedComplains. Unless
 * the popup was opened from a row's button, the next unrated complaint is then offered.
 */
package com.lanvitix.android.dld.ui.complain.history

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.FunctionUtil
import com.lanvitix.android.dld.common.widget.EndlessRecyclerOnScrollListener
import com.lanvitix.android.dld.data.model.Complain
import com.lanvitix.android.dld.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_complain_history.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ComplainHistoryActivity : BaseActivity() {

    internal val complainHistoryViewModel by viewModel<ComplainHistoryViewModel>()

    /**
     * True when the popup was opened from a row's rate callback, which stops a successful rating
     * from chaining to the next unrated complaint; only the close button and back clear it.
     */
    private var isFromRatingBtn = false
    /**
     * Null until an "init" update builds it, and set back to null by reload; the "update" branch
     * dereferences it with !!, so "init" must arrive first.
     */
    private var complainHistoryAdapter: ComplainHistoryAdapter? = null
    /**
     * Decides whether back closes the popup or finishes the activity.
     */
    private var isRatingPopupShow = false
    /**
     * The complain's id (not its complainId) that Send submits; clearRating resets it to an empty
     * string.
     */
    private var currentRealIdComplainShowing = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complain_history)
        initActivity()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to the screen, so complaints still awaiting a rating can be pushed
        // through showPopupRating again.
        complainHistoryViewModel.checkComplainRate()
    }

    override fun init() {
        txt_toolbar_title.text = resources.getString(R.string.complain_history_title)

        complainHistoryViewModel.getProfile()
        complainHistoryViewModel.reload()
    }

    override fun setObserver() {

        complainHistoryViewModel.loading.observe(this, Observer {
            if (it) {
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }
        })

        complainHistoryViewModel.alertMessage.observe(this, Observer {
            // A message containing "Resource:" names a string resource resolved through
            // FunctionUtil; one containing "ONSTO" passes the text after the marker to
            // sessionTimeOut, e.g. "ONSTOExpired" gives "Expired"; any other message is shown as
            // it is.
            if (it.contains("Resource:")) {
                Toast.makeText(this, getString(FunctionUtil.getResourceIdFromViewModel(it)), Toast.LENGTH_SHORT).show()
            } else {
                if (it.contains("ONSTO")) {
                    appUtil.sessionTimeOut(this, it.substringAfter("ONSTO"))
                } else {
                    Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
                }
            }
        })

        complainHistoryViewModel.updateData.observe(this, Observer {
            // Any value other than these three is ignored.
            when (it) {
                "none" -> {
                    recyclerView.visibility = View.GONE
                    dummy.visibility = View.VISIBLE
                }
                "init" -> {
                    recyclerView.visibility = View.VISIBLE
                    dummy.visibility = View.GONE
                    initListComplain(complainHistoryViewModel.complains)
                }
                "update" -> {
                    recyclerView.visibility = View.VISIBLE
                    dummy.visibility = View.GONE
                    complainHistoryAdapter!!.updateData(complainHistoryViewModel.complains)
                }
            }
        })

        complainHistoryViewModel.deleteComplain.observe(this, Observer {
            // A true value means the delete went through, so the list is rebuilt from a fresh
            // load.
            if (it == true) {
                reload()
            }
        })

        complainHistoryViewModel.showPopupRating.observe(this, Observer { // show the last in result

            // Clearing first keeps stars and comment from an earlier complaint off the new one;
            // last() expects the emitted list to be non-empty.
            clearRating()
            showPopupRating(it.last())
        })

        complainHistoryViewModel.ratingSuccess.observe(this, Observer {

            /**
             * Handled here because it is only emitted after a rating was added successfully.
             */

            val message = resources.getString(R.string.comp_rating_success)

            // The dialog cannot be cancelled, so the list and popup state are always updated
            // through the OK handler.
            AlertDialog.Builder(this@ComplainHistoryActivity)
                .setTitle(resources.getString(R.string.alert))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->


                    /**
                     * Add this rate to adapter
                     */

                    val listComplains = complainHistoryViewModel.complains
                    val unRatedComplains = complainHistoryViewModel.unratedComplains

                    for (complain in listComplains) {
                        if (complain.id == it.id) {

                            // Only a complain with no rate value takes the new one, so an existing
                            // rate is never overwritten; notifyDataSetChanged redraws every row.
                            if (complain.rate?.rate == null) {
                                complain.rate = it.rate
                                recyclerView.adapter!!.notifyDataSetChanged()
                            }

                        }
                    }

                    // Walks from the end so removeAt does not shift indices still to be visited;
                    // with size 3 a match at 2 is removed before 1 and 0 are checked.
                    for (i in (unRatedComplains.size - 1) downTo 0) {
                        if (unRatedComplains[i].id == it.id) {
                            unRatedComplains.removeAt(i)
                        }
                    }

                    dialog.cancel()

                    clearRating()

                    llpopup_rating.visibility = View.GONE
                    isRatingPopupShow = false

                    // Chaining happens only for popups raised by the view model, not for one
                    // opened from a row.
                    if (!isFromRatingBtn) {
                        shouldShowMoreRating()
                    }

                }
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()

        })
    }

    override fun setViewListener() {
        swipe_container.setOnRefreshListener {

            // The swipe spinner is stopped at once; the progress bar driven by loading shows the
            // reload instead.
            swipe_container.isRefreshing = false

            reload()

        }

        btn_star1.setOnClickListener {
            r_star1.setImageResource(R.mipmap.staryl)
            r_star2.setImageResource(R.mipmap.stargr)
            r_star3.setImageResource(R.mipmap.stargr)
            r_star4.setImageResource(R.mipmap.stargr)
            r_star5.setImageResource(R.mipmap.stargr)
            // The rating is kept as the strings "1" to "5", and clearRating resets it to an empty
            // string.
            complainHistoryViewModel.rating = "1"
        }

        btn_star2.setOnClickListener {
            r_star1.setImageResource(R.mipmap.staryl)
            r_star2.setImageResource(R.mipmap.staryl)
            r_star3.setImageResource(R.mipmap.stargr)
            r_star4.setImageResource(R.mipmap.stargr)
            r_star5.setImageResource(R.mipmap.stargr)
            complainHistoryViewModel.rating = "2"
        }

        btn_star3.setOnClickListener {
            r_star1.setImageResource(R.mipmap.staryl)
            r_star2.setImageResource(R.mipmap.staryl)
            r_star3.setImageResource(R.mipmap.staryl)
            r_star4.setImageResource(R.mipmap.stargr)
            r_star5.setImageResource(R.mipmap.stargr)
            complainHistoryViewModel.rating = "3"
        }

        btn_star4.setOnClickListener {
            r_star1.setImageResource(R.mipmap.staryl)
            r_star2.setImageResource(R.mipmap.staryl)
            r_star3.setImageResource(R.mipmap.staryl)
            r_star4.setImageResource(R.mipmap.staryl)
            r_star5.setImageResource(R.mipmap.stargr)
            complainHistoryViewModel.rating = "4"
        }

        btn_star5.setOnClickListener {
            r_star1.setImageResource(R.mipmap.staryl)
            r_star2.setImageResource(R.mipmap.staryl)
            r_star3.setImageResource(R.mipmap.staryl)
            r_star4.setImageResource(R.mipmap.staryl)
            r_star5.setImageResource(R.mipmap.staryl)
            complainHistoryViewModel.rating = "5"
        }

        btn_send.setOnClickListener {
            // The rating itself is read from the view model, so only the id and the comment text
            // are passed here.
            complainHistoryViewModel.addComplainRate(currentRealIdComplainShowing, txt_comment.text.toString())
        }

        popup_close.setOnClickListener {
            // Closing drops the popup and its input without submitting anything.
            llpopup_rating.visibility = View.GONE

            clearRating()

            isRatingPopupShow = false
            isFromRatingBtn = false
        }
    }

    private fun reload() {
        // Views and adapter are dropped so that the next "init" builds a fresh adapter rather than
        // appending to the old one.
        recyclerView.removeAllViews()
        complainHistoryAdapter = null

        complainHistoryViewModel.reload()
    }

    private fun initListComplain(complains: ArrayList<Complain>) {
        recyclerView.apply {

            val linearLayoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
            layoutManager = linearLayoutManager
            // The first callback forwards a row's delete with its realId and reason; the second
            // opens the popup marked as coming from a row button.
            complainHistoryAdapter = ComplainHistoryAdapter(complains, appUtil, { realId, reason ->

                complainHistoryViewModel.deleteComplain(realId, reason)

            }, {

                showPopupRating(it)
                isRatingPopupShow = true
                isFromRatingBtn = true

            })

            adapter = complainHistoryAdapter
            // The listener of the list before this reload goes, so only one asks for more.
            clearOnScrollListeners()
            addOnScrollListener(object : EndlessRecyclerOnScrollListener(linearLayoutManager) {
                override fun onLoadMore(current_page: Int) {
                    // More is requested only when the listener's page passes the view model's
                    // currentPage; with currentPage 2, a report of 2 does nothing and a report of
                    // 3 loads more.
                    if (current_page > complainHistoryViewModel.currentPage) {
                        complainHistoryViewModel.loadMoreComplain()
                    }
                }

            })

        }
    }

    private fun showPopupRating(complain: Complain) {

        isRatingPopupShow = true
        llpopup_rating.visibility = View.VISIBLE

        // The hidden id goes with the submission, while complainId is the number shown to the
        // user.
        currentRealIdComplainShowing = complain.id
        txt_popup_no.text = complain.complainId


    }

    private fun shouldShowMoreRating() {
        /**
         * After rating the complain shown in the popup,
         * show the last remaining unrated one
         */

        clearRating()
        // Takes the last unrated entry, matching the showPopupRating observer, which also shows
        // the last one.
        if (complainHistoryViewModel.unratedComplains.size > 0) {
            showPopupRating(complainHistoryViewModel.unratedComplains.last())
        } else {
            complainHistoryViewModel.unratedComplains.clear()
        }
    }

    /**
     * Resets the stored rating, the target id, the comment and all five stars to grey, so no input
     * from one popup leaks into the next.
     */
    private fun clearRating() {
        complainHistoryViewModel.rating = ""
        currentRealIdComplainShowing = ""
        txt_comment.setText("")
        txt_comment.hint = resources.getString(R.string.comment_hint)
        r_star1.setImageResource(R.mipmap.stargr)
        r_star2.setImageResource(R.mipmap.stargr)
        r_star3.setImageResource(R.mipmap.stargr)
        r_star4.setImageResource(R.mipmap.stargr)
        r_star5.setImageResource(R.mipmap.stargr)
    }

    override fun onBackPressed() {
        // Back first closes an open popup and clears its state; only a back press with no popup
        // open finishes the activity.
        if (isRatingPopupShow) {
            llpopup_rating.visibility = View.GONE
            isRatingPopupShow = false
            isFromRatingBtn = false
            clearRating()
        } else {
            finish()
        }
    }
}
