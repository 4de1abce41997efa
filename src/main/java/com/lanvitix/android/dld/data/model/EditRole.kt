/*
 * Holds edit roles as two flags that default to false and three role lists that default to null.
 * It is Serializable so it can be held inside a serialized Complain.
 */
package com.lanvitix.android.dld.data.model

import java.io.Serializable
import java.util.ArrayList

data class EditRole(
        val adminProvinceRole: ArrayList<String>? = null,
        val superAdminRole: Boolean = false,
        val institutionRole: ArrayList<String>? = null,
        val adminVolunteer: Boolean = false,
        val adminZoneRole:ArrayList<String>? = null
) : Serializable
