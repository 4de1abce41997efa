/*
 * Shows three fixed staff type labels under a given title and turns a pick into an
 * EventChooseStaff carrying the chosen label.
 */
package com.lanvitix.android.dld.ui.user.editstaff.dialog

import com.lanvitix.android.dld.common.dialog.ListDialogFragment

/**
 * Picker for the staff type EditStaffActivity handles: zone, province or institute.
 */
class StaffTypeDialogFragment : ListDialogFragment<String>() {

    override var title = ""

    override fun label(item: String) = item

    override fun event(item: String) = EventChooseStaff(item)

    companion object {
        fun newInstance(title: String) : StaffTypeDialogFragment {
            val dialog = StaffTypeDialogFragment()
            dialog.title = title
            // label shows each string unchanged, and event passes that same string on as
            // staffName.
            dialog.items = arrayListOf("เขต", "จังหวัด", "หน่วยงาน")
            return dialog
        }
    }

    inner class EventChooseStaff(val staffName : String)

}
