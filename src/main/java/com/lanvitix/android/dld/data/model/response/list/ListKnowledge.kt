/*
 * Fixes BaseList's element type to Knowledge under its own non-generic class name.
 */
package com.lanvitix.android.dld.data.model.response.list

import com.lanvitix.android.dld.data.model.content.Knowledge

class ListKnowledge : BaseList<Knowledge>()
