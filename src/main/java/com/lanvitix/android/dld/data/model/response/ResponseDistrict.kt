/*
 * Subclasses BaseResponse with its type argument fixed to an ArrayList of District.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.District

import java.util.ArrayList

class ResponseDistrict : BaseResponse<ArrayList<District>>()
