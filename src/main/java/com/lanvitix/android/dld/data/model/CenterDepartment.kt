/*
 * Holds a department code and name, both nullable strings that start empty.
 */
package com.lanvitix.android.dld.data.model

class CenterDepartment {
    var centerDepartmentCode: String? = ""
    var centerDepartmentName: String? = ""
}
