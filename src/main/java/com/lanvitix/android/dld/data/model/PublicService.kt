/*
 * Gson model for a public service entry, with each property bound to a JSON key through
 * @SerializedName. Every property is nullable and defaults to null, so a missing key or a JSON
 * null leaves null, and callers must check each value before using it.
 */
package com.lanvitix.android.dld.data.model

import com.google.gson.annotations.SerializedName

data class PublicService (

	@SerializedName("image") val image : String? = null,
	@SerializedName("sequence") val sequence : Int? = null,
	@SerializedName("updateDate") val updateDate : String? = null,
	@SerializedName("author") val author : String? = null,
	@SerializedName("enable") val enable : Boolean? = null,
	@SerializedName("authorProfile") val authorProfile : AuthorProfile? = null,
	@SerializedName("id") val id : String? = null,
	@SerializedName("title") val title : String? = null,
	@SerializedName("editBy") val editBy : String? = null,
	@SerializedName("url") val url : String? = null,
	@SerializedName("createDate") val createDate : String? = null
)
