/*
 * Subclasses BaseResponse with the whole ProfileH as its type argument, not its nested Profile.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.ProfileH

class ResponseProfile : BaseResponse<ProfileH>()
