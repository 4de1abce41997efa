/*
 * Subclasses BaseResponse with its type argument fixed to ListNotifications.
 */
package com.lanvitix.android.dld.data.model.response

import com.lanvitix.android.dld.data.model.response.list.ListNotifications

class ResponseNotifications : BaseResponse<ListNotifications>()
