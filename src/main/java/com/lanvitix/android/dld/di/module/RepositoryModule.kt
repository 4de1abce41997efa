/*
 * Registers a MyPreferenceManager singleton on the Android context, and a CommonRepository
 * singleton built on it with its own new Gson instance.
 */
package com.lanvitix.android.dld.di.module

import com.google.gson.Gson
import com.lanvitix.android.dld.data.local.MyPreferenceManager
import com.lanvitix.android.dld.data.repository.CommonRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val repositoryModule = module {

    single { MyPreferenceManager(androidContext()) }

    single { CommonRepository(get(), Gson()) }
}
