/*
 * Holds contact details: banner and logo images, two names, address, two phones, email, website
 * and coordinates, all nullable strings starting empty.
 */
package com.lanvitix.android.dld.data.model

class Contact {
    var imageBanner: String? = ""
    var imageLogo: String? = ""
    var name1: String? = ""
    var name2: String? = ""
    var address: String? = ""
    var phoneNumber1: String? = ""
    var phoneNumber2: String? = ""
    var email: String? = ""
    var website: String? = ""
    var latitude: String? = ""
    var longitude: String? = ""
}
