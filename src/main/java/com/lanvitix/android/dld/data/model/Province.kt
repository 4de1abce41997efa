/*
 * Mutable province record; every field is nullable yet starts as an empty string.
 */
package com.lanvitix.android.dld.data.model

class Province {
    var id: String? = ""
    var province_code: String? = ""
    var province_th: String? = ""
    var province_en: String? = ""
}
