/*
 * Fixes BaseList's element type to FormHistory under its own non-generic class name.
 */
package com.lanvitix.android.dld.data.model.response.list

import com.lanvitix.android.dld.data.model.FormHistory

class ListFormHistory : BaseList<FormHistory>()
