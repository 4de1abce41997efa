/*
 * Plain value holder for an institute: every field is nullable and defaults to null, so
 * Institute() builds with no arguments.
 */
package com.lanvitix.android.dld.data.model

data class Institute(
    val updateDate: String? = null,
    val sequenceNo: Int? = null,
    val institutionCode: String? = null,
    val enable: Boolean? = null,
    val institutionName: String? = null,
    val id: String? = null,
    val editBy: String? = null,
    val createDate: String? = null
)
