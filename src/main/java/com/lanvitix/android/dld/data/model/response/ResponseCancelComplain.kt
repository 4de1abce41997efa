/*
 * Subclasses BaseResponse with a single Complain type argument, the same shape as
 * ResponseAddComplain.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.Complain

class ResponseCancelComplain : BaseResponse<Complain>()
