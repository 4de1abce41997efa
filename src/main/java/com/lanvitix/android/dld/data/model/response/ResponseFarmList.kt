/*
 * Subclasses BaseResponse with ListFarm as its type argument, while ResponseFarm holds a single
 * Farm.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.response.list.ListFarm

class ResponseFarmList : BaseResponse<ListFarm>()
