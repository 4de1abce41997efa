/*
 * Fixes BaseList's element type to ServiceLocation under its own non-generic class name.
 */
package com.lanvitix.android.dld.data.model.response.list

import com.lanvitix.android.dld.data.model.content.ServiceLocation

class ListService : BaseList<ServiceLocation>()
