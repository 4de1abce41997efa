/*
 * Describes a farm: the owner's id card, names and phone, the coordinates as strings, a place
 * name, the province, district and sub-district codes and names, the postal code and a list of
 * picture paths. Every field is nullable but starts empty or as an empty list, and FormHistory
 * embeds one as farmProfile.
 */
package com.lanvitix.android.dld.data.model

import java.io.Serializable
import java.util.ArrayList

class Farm : Serializable {
    var id: String? = ""
    var farmCode: String? = ""
    var idCard: String? = ""
    var ownerFirstName: String? = ""
    var ownerLastName: String? = ""
    var ownerPhone: String? = ""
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
