/*
 * Fixes BaseList's element type to Banner under its own non-generic class name.
 */
package com.lanvitix.android.dld.data.model.response.list

import com.lanvitix.android.dld.data.model.content.Banner

class ListBanner : BaseList<Banner>()
