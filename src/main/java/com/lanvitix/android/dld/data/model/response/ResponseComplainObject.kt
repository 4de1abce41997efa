/*
 * Subclasses BaseResponse with a single Complain as its type argument.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.Complain

class ResponseComplainObject : BaseResponse<Complain>()
