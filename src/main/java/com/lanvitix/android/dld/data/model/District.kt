/*
 * One district row, made of an id, its code and its display name, all nullable strings.
 */
package com.lanvitix.android.dld.data.model

class District {
    var id: String? = ""
    var district_code: String? = ""
    var district_th: String? = ""
}
