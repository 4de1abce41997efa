/*
 * Notification content item whose text fields default to null, unlike the empty strings used
 * elsewhere, so readers must null-check them.
 */
package com.lanvitix.android.dld.data.model.content

class Notification(id: String) : BaseContent(id) {
    var thumbnailsPath: String? = null
    var title: String? = null
    var description: String? = null
    var url: String? = null
    var open = false
    var delete = false
    /**
     * These lists are read-only through this type, so changing them means assigning a new list.
     */
    var category:List<String> = ArrayList()
    var categoryProfile:List<String> = ArrayList()
    var picturesPath: ArrayList<String>? = ArrayList()
}
