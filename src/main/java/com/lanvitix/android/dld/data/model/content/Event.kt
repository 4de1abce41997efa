/*
 * Event content item with thumbnail, text, picture list and place fields, which default to empty
 * values.
 */
package com.lanvitix.android.dld.data.model.content

import java.io.Serializable

class Event(id: String) : BaseContent(id),Serializable{
    var thumbnailsPath: String? = ""
    var title: String? = ""
    var description: String? = ""
    var picturesPath: ArrayList<String>? = ArrayList()
    var placeOfEvent:String? = ""
}
