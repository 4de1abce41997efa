package com.lanvitix.android.dld.common.dialog

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.Province

/**
 * Province picker: a tap posts EventChooseProvince and closes the dialog.
 */
class ProvinceDialogFragment : ListDialogFragment<Province>() {

    override val title get() = getString(R.string.regis_province_hint)

    override fun label(item: Province) = item.province_th

    override fun event(item: Province) = EventChooseProvince(item)

    companion object {
        fun newInstance(provinces: ArrayList<Province>): ProvinceDialogFragment {
            val myDialogFragment = ProvinceDialogFragment()
            myDialogFragment.items = provinces
            return myDialogFragment
        }
    }

    /**
     * Carries the chosen province to bus subscribers.
     */
    class EventChooseProvince(val province: Province)
}
