/*
 * Subclasses BaseResponse with its type argument fixed to a single Complain.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.Complain

class ResponseAddComplain : BaseResponse<Complain>()
