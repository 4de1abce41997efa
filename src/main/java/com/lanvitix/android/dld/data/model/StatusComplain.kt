/*
 * A status record with an integer code defaulting to 0, a remark, an update date, picture paths
 * and an editing profile.
 */
package com.lanvitix.android.dld.data.model

import java.io.Serializable
import java.util.ArrayList

class StatusComplain : Serializable {
    var statusCode: Int = 0
    var remark: String? = ""
    var updateDate: String? = ""
    var picturesPath: ArrayList<String>? = arrayListOf()
    var editByProfile: ProfileH.Profile? = null
}
