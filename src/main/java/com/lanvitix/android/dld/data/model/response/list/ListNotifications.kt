/*
 * Fixes BaseList's element type to Notification under its own non-generic class name.
 */
package com.lanvitix.android.dld.data.model.response.list

import com.lanvitix.android.dld.data.model.content.Notification

class ListNotifications : BaseList<Notification>()
