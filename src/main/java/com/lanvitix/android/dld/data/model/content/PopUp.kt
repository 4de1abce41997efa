/*
 * Models one pop-up record read by Gson. Each field is bound to the JSON key named in its
 * SerializedName annotation.
 */
package com.lanvitix.android.dld.data.model.content

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a missing key leaves it null; dates stay raw
 * strings.
 */
data class PopUp(

	@SerializedName("image")
	val image: String? = null,

	@SerializedName("updateDate")
	val updateDate: String? = null,

	@SerializedName("author")
	val author: String? = null,

	@SerializedName("enable")
	val enable: Boolean? = null,

	@SerializedName("description")
	val description: String? = null,

	@SerializedName("id")
	val id: String? = null,

	@SerializedName("title")
	val title: String? = null,

	@SerializedName("editBy")
	val editBy: String? = null,

	@SerializedName("url")
	val url: String? = null,

	@SerializedName("createDate")
	val createDate: String? = null
)
