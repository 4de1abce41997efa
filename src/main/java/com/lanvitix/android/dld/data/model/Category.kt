/*
 * Pairs a display name with the code that is stored when the category is chosen.
 */
package com.lanvitix.android.dld.data.model

class Category {
    var categoryName: String = ""
    var categoryCode: String = ""
}
