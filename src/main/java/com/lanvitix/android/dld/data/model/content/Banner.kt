/*
 * Banner content item that adds a link, text and image fields to the shared BaseContent fields.
 */
package com.lanvitix.android.dld.data.model.content

class Banner(id: String) : BaseContent(id) {
    var url: String? = null
    var title: String? = ""
    var imageBanner: String? = null
    var imagePopUp: String?=""
    var isPopUp: Boolean = false
    var description: String? = ""
}
