/*
 * Holds the location fields of Farm under the same names, keyed by farmId and farmCode instead of
 * the owner fields, including the picture paths. All fields are nullable and start empty.
 */
package com.lanvitix.android.dld.data.model

import java.io.Serializable
import java.util.ArrayList

class FarmAddress : Serializable {
    var farmId: String? = ""
    var farmCode: String? = ""
    var latitude: String? = ""
    var longitude: String? = ""
    var placeName: String? = ""
    var provinceCode: String? = ""
    var provinceName: String? = ""
    var districtCode: String? = ""
    var districtName: String? = ""
    var subDistrictCode: String? = ""
    var subDistrictName: String? = ""
    var postalCode: String? = ""
    var picturesPath: ArrayList<String>? = arrayListOf()
}
