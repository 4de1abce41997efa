/*
 * Subclasses BaseResponse with its type argument fixed to an ArrayList of AddressProfile.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.AddressProfile

import java.util.ArrayList

class ResponseAddressProfile : BaseResponse<ArrayList<AddressProfile>>()
