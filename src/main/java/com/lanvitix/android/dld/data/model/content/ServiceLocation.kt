/*
 * Passes its id to BaseContent and adds names, address, phone, fax, email, website, image and
 * coordinates, all nullable strings starting empty.
 */
package com.lanvitix.android.dld.data.model.content

class ServiceLocation constructor(
        id: String
) : BaseContent(id) {
    var name1: String? = ""
    var name2: String? = ""
    var address: String? = ""
    var phoneNumber: String? = ""
    var fax: String? = ""
    var email: String? = ""
    var website: String? = ""
    var image: String? = ""
    var latitude: String? = ""
    var longitude: String? = ""
}
