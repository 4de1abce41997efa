/*
 * Subclasses BaseResponse with a single Farm as its type argument.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.Farm

class ResponseFarm  : BaseResponse<Farm>()
