/*
 * News content item with text, place, coordinates, image and picture list fields.
 */
package com.lanvitix.android.dld.data.model.content

import java.io.Serializable

class News(id: String) : BaseContent(id),Serializable{
    var thumbnailsPath: String? = ""
    var title: String? = ""
    var description: String? = ""
    var place: String = ""
    /**
     * Coordinates are kept as strings, so callers must parse them before doing any numeric use.
     */
    var latitude:String=""
    var longitude:String=""
    var image:String=""
    var picturesPath: ArrayList<String>? = ArrayList()
    var url:String=""
}
