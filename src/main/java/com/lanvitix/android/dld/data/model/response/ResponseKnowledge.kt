/*
 * Subclasses BaseResponse with its type argument fixed to ListKnowledge.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.response.list.ListKnowledge

class ResponseKnowledge  : BaseResponse<ListKnowledge>()
