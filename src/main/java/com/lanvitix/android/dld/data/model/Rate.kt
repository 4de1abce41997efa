/*
 * A rating and a comment; rate starts null, so it reads as unset, unlike comment.
 */
package com.lanvitix.android.dld.data.model

import java.io.Serializable

class Rate : Serializable {
    var rate: String? = null
    var comment: String? = ""
}
