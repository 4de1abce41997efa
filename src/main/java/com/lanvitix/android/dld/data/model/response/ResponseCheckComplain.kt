/*
 * Subclasses BaseResponse with an ArrayList of Complain as its type argument, unlike the
 * single-Complain responses.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.Complain

import java.util.ArrayList

class ResponseCheckComplain  : BaseResponse<ArrayList<Complain>>()
