/*
 * Subclasses BaseResponse with its type argument fixed to a single Comment.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.Comment

class ResponseAddComment : BaseResponse<Comment>()
