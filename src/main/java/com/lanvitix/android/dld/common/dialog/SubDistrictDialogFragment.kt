/*
 * Fills ListDialogFragment with AddressProfile rows. Each row shows subDistrict_th, and a tap
 * posts an EventChooseSubDistrict carrying the whole profile.
 */
package com.lanvitix.android.dld.common.dialog

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.AddressProfile

/**
 * Sub-district picker: a tap posts EventChooseSubDistrict and closes the dialog.
 */
class SubDistrictDialogFragment : ListDialogFragment<AddressProfile>() {

    override val title get() = getString(R.string.regis_sub_district_hint)

    override fun label(item: AddressProfile) = item.subDistrict_th

    override fun event(item: AddressProfile) = EventChooseSubDistrict(item)

    companion object {
        // Stores the caller's list itself, not a copy, as the rows.
        fun newInstance(subDistricts: ArrayList<AddressProfile>): SubDistrictDialogFragment {
            val myDialogFragment = SubDistrictDialogFragment()
            myDialogFragment.items = subDistricts
            return myDialogFragment
        }
    }

    /**
     * Carries the chosen sub-district to bus subscribers.
     */
    class EventChooseSubDistrict(val addressProfile: AddressProfile)
}
