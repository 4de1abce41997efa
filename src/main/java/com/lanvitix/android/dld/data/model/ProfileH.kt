/*
 * Holds a user profile as mutable objects: ProfileH wraps one Profile, and both implement
 * Serializable so either can be passed through Java serialization.
 */
package com.lanvitix.android.dld.data.model

import java.io.Serializable

class ProfileH : Serializable {
    /**
     * Non-null and preset to an empty Profile, so callers can read its fields without a null
     * check.
     */
    var profile: Profile = Profile()

    /**
     * Nested rather than inner, so a Profile keeps no reference to its ProfileH and serializes on
     * its own.
     */
    class Profile : Serializable {
        // Nullable fields still start as empty strings, so they hold null only when null is
        // assigned.
        var imageProfile: String? = ""
        var prefix: String = ""
        var phoneNumber: String? = ""
        var firstName: String = ""
        var lastName: String = ""
        var userName: String = ""
        var facebookId: String? = ""
        var googleId: String? = ""
        var idCard: String? = ""
        var birthDate: String = ""
        var status: String = ""
        var email: String = ""
        var addressId: String = ""
        var token: String = ""
        var addressProfile: AddressProfile = AddressProfile()
        // Lists start empty, never null, and are mutable, so items can be added in place.
        var readGroups: ArrayList<String> = ArrayList()
        var adminInstitution: ArrayList<String> = ArrayList()
        var adminInstitutionName: ArrayList<String> = ArrayList()
        var id: String = ""
        var createDate: String? = ""
        var updateDate: String = ""
        // Unlike the other Boolean flags, this one starts true.
        var statusNotification: Boolean = true
        var lineId: String? = ""
        var addressNo: String? = ""
        var provinceCode: String? = ""
        var provinceName: String? = ""
        var districtCode: String? = ""
        var districtName: String? = ""
        var subDistrictCode: String? = ""
        var subDistrictName: String? = ""
        var postalCode: String? = ""
        var adminProvince: ArrayList<String> = ArrayList()
        var adminZone: ArrayList<String> = ArrayList()
        var adminComplain: ArrayList<String> = ArrayList()
        var centerDepartment: String = ""
        var adminProvinceName: ArrayList<String> = ArrayList()
        var adminComplainName: ArrayList<String> = ArrayList()
        var centerDepartmentName: String? = ""
        var permissionMenu: String? = ""
        var permissionButton: String? = ""

        var gcmToken: String = ""

        var adminIct: Boolean = false
        var superAdmin: Boolean = false
        var adminVolunteer: Boolean = false
        var approve: Boolean = false
        var isVolunteer: Boolean = false
        var isPoll: Boolean = false
    }

    /**
     * Separate from Profile.isPoll; setting one leaves the other unchanged.
     */
    var isPoll: Boolean = false
}
