/*
 * Subclasses BaseResponse with its type argument fixed to ListBanner.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.response.list.ListBanner

class ResponseBanner : BaseResponse<ListBanner>()
