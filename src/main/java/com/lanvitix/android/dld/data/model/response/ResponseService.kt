/*
 * Subclasses BaseResponse with its type argument fixed to ListService.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.response.list.ListService

class ResponseService  : BaseResponse<ListService>()
