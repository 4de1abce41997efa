/*
 * Fixes BaseList's element type to PublicService under its own non-generic class name.
 */
package com.lanvitix.android.dld.data.model.response.list

import com.lanvitix.android.dld.data.model.PublicService

class ListPublicService : BaseList<PublicService>()
