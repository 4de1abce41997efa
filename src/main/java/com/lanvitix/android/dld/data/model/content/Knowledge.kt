/*
 * Knowledge content item that holds a picture list plus single url, image, video and file path
 * strings, all empty by default.
 */
package com.lanvitix.android.dld.data.model.content

import java.io.Serializable

class Knowledge(id: String) : BaseContent(id),Serializable{
    var thumbnailsPath: String? = ""
    var title: String? = ""
    var description: String? = ""
    var mediaType:String =""
    var picturesPath: ArrayList<String>? = ArrayList()
    var url:String=""
    var imagePath :String= ""
    var videoPath :String= ""
    var filesPath :String= ""
}
