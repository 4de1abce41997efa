package com.lanvitix.android.dld.ui

import android.content.Context

import org.koin.core.context.GlobalContext

/**
 * Reads a string resource through the application context that Koin holds.
 */
object Resource {
    /**
     * Needs Koin started with an Android context. Otherwise the lookup throws.
     */
    fun getString(id: Int): String = GlobalContext.get().get<Context>().getString(id)
}

fun Int.getString(): String = Resource.getString(this)
