/*
 * Subclasses BaseResponse with its type argument fixed to an ArrayList of CenterDepartment.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.CenterDepartment

import java.util.ArrayList

class ResponseCenterDepartment : BaseResponse<ArrayList<CenterDepartment>>()
