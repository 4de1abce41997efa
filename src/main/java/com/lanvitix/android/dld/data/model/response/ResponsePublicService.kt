/*
 * Subclasses BaseResponse with its type argument fixed to ListPublicService.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.response.list.ListPublicService

class ResponsePublicService : BaseResponse<ListPublicService>()
