/*
 * Subclasses BaseResponse with its type argument fixed to an ArrayList of Category.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.Category

import java.util.ArrayList

class ResponseCategory : BaseResponse<ArrayList<Category>>()
