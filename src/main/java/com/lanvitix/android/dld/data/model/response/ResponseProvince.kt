/*
 * Subclasses BaseResponse with its type argument fixed to an ArrayList of Province.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.Province

import java.util.ArrayList

class ResponseProvince  : BaseResponse<ArrayList<Province>>()
