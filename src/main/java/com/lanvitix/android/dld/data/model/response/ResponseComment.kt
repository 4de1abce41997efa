/*
 * Subclasses BaseResponse with its type argument fixed to ListComment.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.response.list.ListComment

class ResponseComment : BaseResponse<ListComment>()
