/*
 * Subclasses BaseResponse with Int as its type argument.
 */
package com.lanvitix.android.dld.data.model.response

class ResponseCountNoti : BaseResponse<Int>()
