/*
 * Subclasses BaseResponse with its type argument fixed to ListNews.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.response.list.ListNews

class ResponseNews : BaseResponse<ListNews>()
