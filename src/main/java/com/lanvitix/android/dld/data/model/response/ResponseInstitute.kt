/*
 * Subclasses BaseResponse with its type argument fixed to an ArrayList of Institute.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.Institute

import java.util.ArrayList

class ResponseInstitute : BaseResponse<ArrayList<Institute>>()
