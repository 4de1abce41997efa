/*
 * Subclasses BaseResponse with its type argument fixed to an ArrayList of plain String values.
 */
package com.lanvitix.android.dld.data.model.response

import java.util.ArrayList

class ResponseString : BaseResponse<ArrayList<String>>()
