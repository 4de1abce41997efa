package com.lanvitix.android.dld.common.dialog

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.District

/**
 * District picker: a tap posts EventChooseDistrict and closes the dialog.
 */
class DistrictDialogFragment : ListDialogFragment<District>() {

    override val title get() = getString(R.string.regis_district_hint)

    /**
     * This is the row text. A null name leaves the row blank.
     */
    override fun label(item: District) = item.district_th

    override fun event(item: District) = EventChooseDistrict(item)

    companion object {
        // The dialog shows this list itself, not a copy. Changes made to it before the rows bind
        // will show.
        fun newInstance(districts: ArrayList<District>): DistrictDialogFragment {
            val myDialogFragment = DistrictDialogFragment()
            myDialogFragment.items = districts
            return myDialogFragment
        }
    }

    /**
     * Carries the chosen district to bus subscribers.
     */
    class EventChooseDistrict(val district: District)
}
