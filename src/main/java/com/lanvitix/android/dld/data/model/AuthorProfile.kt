/*
 * Holds one author's profile record decoded by Gson from JSON, with each field bound to the JSON
 * key named in its annotation.
 */
package com.lanvitix.android.dld.data.model

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin emits a no-argument constructor, so Gson can build
 * an instance and any key absent from the JSON leaves its field null. Dates and codes stay raw
 * strings here, unparsed. Fields typed Any or List<Any> receive Gson's generic values, such as
 * maps, lists, strings or doubles. Paired keys like isSuperAdmin and superAdmin are read
 * independently, so one may be null while the other is set. Generated equals and copy cover all
 * fields.
 */
data class AuthorProfile(
    @SerializedName("lastName") val lastName: String? = null,
    @SerializedName("subDistrictCode") val subDistrictCode: String? = null,
    @SerializedName("updateDate") val updateDate: String? = null,
    @SerializedName("districtCode") val districtCode: String? = null,
    @SerializedName("idCard") val idCard: String? = null,
    @SerializedName("postalCode") val postalCode: String? = null,
    @SerializedName("isSuperAdmin") val isSuperAdmin: Boolean? = null,
    @SerializedName("isAdminVolunteer") val isAdminVolunteer: Boolean? = null,
    @SerializedName("adminZone") val adminZone: List<Any>? = null,
    @SerializedName("editBy") val editBy: String? = null,
    @SerializedName("institution") val institution: String? = null,
    @SerializedName("enable") val enable: Boolean? = null,
    @SerializedName("adminVolunteer") val adminVolunteer: Boolean? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("gcmToken") val gcmToken: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("createDate") val createDate: String? = null,
    @SerializedName("districtName") val districtName: String? = null,
    @SerializedName("adminInstitution") val adminInstitution: List<Any>? = null,
    @SerializedName("subDistrictName") val subDistrictName: String? = null,
    @SerializedName("provinceCode") val provinceCode: String? = null,
    @SerializedName("adminProvince") val adminProvince: List<Any>? = null,
    @SerializedName("firstName") val firstName: String? = null,
    @SerializedName("phoneNumber") val phoneNumber: String? = null,
    @SerializedName("volunteer") val volunteer: Boolean? = null,
    @SerializedName("addressNo") val addressNo: String? = null,
    @SerializedName("isVolunteer") val isVolunteer: Boolean? = null,
    @SerializedName("imageProfile") val imageProfile: Any? = null,
    @SerializedName("position") val position: String? = null,
    @SerializedName("provinceName") val provinceName: String? = null,
    @SerializedName("superAdmin") val superAdmin: Boolean? = null
)
