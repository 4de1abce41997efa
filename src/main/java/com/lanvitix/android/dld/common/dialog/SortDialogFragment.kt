package com.lanvitix.android.dld.common.dialog

import android.os.Bundle
import com.lanvitix.android.dld.R

/**
 * Sort picker for the content lists: a tap posts EventSort with the sort code the API takes
 * ("1" oldest first, "2" by title, "3" newest first, the lists' default; "4" most viewed, offered
 * only when isTypeFour) and closes the dialog.
 */
class SortDialogFragment : ListDialogFragment<Pair<String, String>>() {

    private var isTypeFour: Boolean = false
    override var title = ""

    /**
     * Rows are built here, not in newInstance, because getString needs the fragment attached.
     * isTypeFour must already be set by then.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each row is its name and its code
        items.add(getString(R.string.sort_type1) to "1")
        items.add(getString(R.string.sort_type2) to "2")
        items.add(getString(R.string.sort_type3) to "3")
        if (isTypeFour) items.add(getString(R.string.sort_type4) to "4")
    }

    override fun label(item: Pair<String, String>) = item.first

    override fun event(item: Pair<String, String>) = EventSort(item.second)

    companion object {
        // The title is shown as given. isTypeFour adds the fourth row.
        fun newInstance(title: String, isTypeFour: Boolean): SortDialogFragment {
            val myDialogFragment = SortDialogFragment()
            myDialogFragment.title = title
            myDialogFragment.isTypeFour = isTypeFour
            return myDialogFragment
        }
    }

    /**
     * Carries the chosen sort code to bus subscribers.
     */
    class EventSort(val sortCode: String)
}
