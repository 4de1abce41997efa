/*
 * Subclasses BaseResponse with its type argument fixed to one FarmAddress.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.FarmAddress

class ResponseAddressFarm : BaseResponse<FarmAddress>()
