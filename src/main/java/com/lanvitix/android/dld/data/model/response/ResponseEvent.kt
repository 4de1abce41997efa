/*
 * Subclasses BaseResponse with its type argument fixed to ListEvent.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.response.list.ListEvent

class ResponseEvent  : BaseResponse<ListEvent>()
