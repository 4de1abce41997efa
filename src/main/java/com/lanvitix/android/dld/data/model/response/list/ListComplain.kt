/*
 * Fixes BaseList's element type to Complain under its own non-generic class name.
 */
package com.lanvitix.android.dld.data.model.response.list

import com.lanvitix.android.dld.data.model.Complain

class ListComplain : BaseList<Complain>()
