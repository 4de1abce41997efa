/*
 * Shared base for all content items. Because it is Serializable, subclasses can go through Java
 * serialization as long as their own fields are serializable.
 */
package com.lanvitix.android.dld.data.model.content

import com.lanvitix.android.dld.data.model.ProfileH

import java.io.Serializable

abstract class BaseContent(var id:String) :Serializable {
    /**
     * isQc and isQC are two independent properties, so setting one leaves the other unchanged.
     */
    var isQc:Boolean = false
    var isQC:Boolean = false
    var author:String = ""
    var authorId:String  = ""
    var adminQC:String = ""
    /**
     * Each instance gets its own empty lists, so adding to one item's lists never affects another
     * item.
     */
    var readGroups:ArrayList<String> = ArrayList()
    var readAddress:ArrayList<String> = ArrayList()
    var remarkQC:String = ""
    var qcDate:String= ""
    var pin:Int = 0
    var startDate: String? = ""
    var endDate: String? = ""
    var createDate: String? = ""
    var updateDate: String? = ""
    /**
     * Starts as a newly built ProfileH.Profile rather than null, but it can still be set to null.
     */
    var authorProfile: ProfileH.Profile? = ProfileH.Profile()
    var comment: Int? = 0
    var youtube: String? = ""
    var cntView: Int? = 0
    var buttonName: String? = ""
    var buttonUrl: String? = ""
    var facebookLive: String? = ""
}
