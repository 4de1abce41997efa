/*
 * Carries a type string and an optional category list that stays null until set.
 */
package com.lanvitix.android.dld.data.model.observer

import com.lanvitix.android.dld.data.model.Category

class NotificationReloadAll {
    var categories: ArrayList<Category>? = null
    var type: String = ""
}
