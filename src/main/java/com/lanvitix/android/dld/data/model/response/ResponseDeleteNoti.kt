package com.lanvitix.android.dld.data.model.response

/**
 * Data is a bare Int, the same shape as ResponseReadAllNoti.
 */
class ResponseDeleteNoti : BaseResponse<Int>()
