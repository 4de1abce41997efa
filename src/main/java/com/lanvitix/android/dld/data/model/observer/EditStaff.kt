/*
 * Holds staff role flags, which start false, and zone, province and institute codes, which start
 * empty.
 */
package com.lanvitix.android.dld.data.model.observer

class EditStaff {
     var isAdminProvince = false
     var isInstitute = false
     var isAdminVolunteer = false
     var isAdminZone = false
     var isSuperAdmin =  false

     var zoneCode = ""
     var provinceCode = ""
     var instituteCode = ""
}
