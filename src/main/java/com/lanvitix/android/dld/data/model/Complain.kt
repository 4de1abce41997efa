/*
 * Describes a complaint as a mutable, Serializable content item whose id is passed to
 * BaseContent's constructor. It covers text, location codes and names, media paths, notification
 * flags, rating, edit roles and status history. Most strings and lists start empty rather than
 * null, and Rate starts as a fresh instance.
 */
package com.lanvitix.android.dld.data.model

import com.lanvitix.android.dld.data.model.content.BaseContent

import java.io.Serializable
import java.util.ArrayList

class Complain constructor(
        id: String
) : BaseContent(id), Serializable {
    var complainId: String? = ""
    var category: ArrayList<String>? = arrayListOf()
    var categoryProfile: ArrayList<String>? = arrayListOf()
    var title: String? = ""

    var description: String? = ""
    var placeName: String? = ""

    var latitude: String? = ""
    var longitude: String? = ""
    var addressNo: String? = ""
    var provinceCode: String? = ""
    var provinceName: String? = ""
    var districtCode: String? = ""
    var districtName: String? = ""
    var subDistrictCode: String? = ""
    var subDistrictName: String? = ""
    var postalCode: String? = ""

    var audioPath: String? = ""
    var videoPath: String? = ""
    var picturesPath: ArrayList<String>? = arrayListOf()                    // pic
    var pushnotification: Boolean = false
    var sendNotiDate: String? = ""
    var rate: Rate? = Rate()
    var flgPrivate: Boolean = false
    /**
     * Starts as null, unlike the other nested values, so readers must handle a missing EditRole.
     */
    var editRole: EditRole? = null
    var currentStatus: Int = 0
    var statusComplains: ArrayList<StatusComplain>? = arrayListOf()
    var pushAlready: Boolean = false
}
