/*
 * Fixes BaseList's element type to Comment under its own non-generic class name.
 */
package com.lanvitix.android.dld.data.model.response.list

import com.lanvitix.android.dld.data.model.Comment

class ListComment : BaseList<Comment>()
