/*
 * Starts the app-wide libraries once per process when the Application is created: Fresco first,
 * then Koin with four modules.
 */
package com.lanvitix.android.dld

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.lanvitix.android.dld.di.module.commonModule
import com.lanvitix.android.dld.di.module.connectionModule
import com.lanvitix.android.dld.di.module.repositoryModule
import com.lanvitix.android.dld.di.module.ViewModelModuleBlock
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.dsl.module

class DLDApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        // Runs before any Fresco image view is inflated, because activities start only after
        // Application.onCreate returns.
        Fresco.initialize(this)

        startKoin {
            // declare used Android context
            androidContext(this@DLDApplication)
            // declare modules
            modules(
                listOf(
                    repositoryModule,
                    connectionModule,
                    module(moduleDeclaration = ViewModelModuleBlock),
                    commonModule
                )
            )
            androidLogger()
        }
    }
}
