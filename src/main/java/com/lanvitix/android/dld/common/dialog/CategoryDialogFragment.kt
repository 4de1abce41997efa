package com.lanvitix.android.dld.common.dialog

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.Category

/**
 * Category picker: a tap posts EventChooseCategory and closes the dialog.
 */
class CategoryDialogFragment : ListDialogFragment<Category>() {

    override val title get() = getString(R.string.choose_category)

    /**
     * This is the row text. A null name leaves the row blank.
     */
    override fun label(item: Category) = item.categoryName

    override fun event(item: Category) = EventChooseCategory(item)

    companion object {
        // The dialog shows this list itself, not a copy. Changes made to it before the rows bind
        // will show.
        fun newInstance(categories: ArrayList<Category>): CategoryDialogFragment {
            val myDialogFragment = CategoryDialogFragment()
            myDialogFragment.items = categories
            return myDialogFragment
        }
    }

    /**
     * Carries the chosen category to bus subscribers.
     */
    class EventChooseCategory(val category: Category)
}
