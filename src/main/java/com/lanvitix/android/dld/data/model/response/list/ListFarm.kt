/*
 * Fixes BaseList's element type to Farm under its own non-generic class name.
 */
package com.lanvitix.android.dld.data.model.response.list

import com.lanvitix.android.dld.data.model.Farm

class ListFarm : BaseList<Farm>()
