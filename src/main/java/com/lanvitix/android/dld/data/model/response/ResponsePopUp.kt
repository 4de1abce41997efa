/*
 * Subclasses BaseResponse with its type argument fixed to an ArrayList of PopUp records.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.content.PopUp

import java.util.ArrayList

class ResponsePopUp : BaseResponse<ArrayList<PopUp>>()
