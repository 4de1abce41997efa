/*
 * Subclasses BaseResponse with its type argument fixed to ListFormHistory.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.response.list.ListFormHistory

class ResponseFormHistory  : BaseResponse<ListFormHistory>()
