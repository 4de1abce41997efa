/*
 * Holds one comment on a complaint, linked by complainId. Every field is nullable and defaults to
 * null, so a record with only some fields filled can still be built.
 */
package com.lanvitix.android.dld.data.model

import java.util.ArrayList

data class Comment(
        val updateDate: String? = null,
        val complainId: String? = null,
        val enable: Boolean? = null,
        val picturesPath: ArrayList<String>? = null,
        val description: String? = null,
        val id: String? = null,
        val editBy: String? = null,
        val userId: String? = null,
        val createDate: String? = null,
        val authorProfile: AuthorProfile? = null
)
