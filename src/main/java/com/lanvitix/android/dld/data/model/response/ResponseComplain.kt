/*
 * Subclasses BaseResponse with its type argument fixed to ListComplain.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.response.list.ListComplain

class ResponseComplain : BaseResponse<ListComplain>()
