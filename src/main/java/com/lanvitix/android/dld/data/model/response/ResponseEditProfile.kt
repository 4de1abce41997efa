/*
 * Subclasses BaseResponse with the nested ProfileH.Profile type as its argument, not the whole
 * ProfileH.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.ProfileH

class ResponseEditProfile : BaseResponse<ProfileH.Profile>()
