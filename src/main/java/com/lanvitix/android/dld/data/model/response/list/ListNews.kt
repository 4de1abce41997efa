/*
 * Fixes BaseList's element type to News under its own non-generic class name.
 */
package com.lanvitix.android.dld.data.model.response.list

import com.lanvitix.android.dld.data.model.content.News

class ListNews : BaseList<News>()
