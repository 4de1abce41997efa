/*
 * Registers two Koin singletons: an OkHttpClient whose connect, read and write timeouts all use
 * AppConfig.TIME_OUT seconds, and the Api interface that Retrofit builds on that client with Gson
 * conversion and RxJava2 call adapters.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.AppConfig
import com.lanvitix.android.dld.data.remote.Api
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

val connectionModule = module {

    single {
        OkHttpClient.Builder()
            .connectTimeout(AppConfig.TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(AppConfig.TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(AppConfig.TIME_OUT, TimeUnit.SECONDS)
            .build()
    }

    single<Api> {
        // The base URL comes from the "dld.server" system property when it is set, otherwise from
        // AppConfig.SERVER_URL, and Retrofit rejects a base URL that does not end in a slash.
        Retrofit.Builder()
            .baseUrl(System.getProperty("dld.server", AppConfig.SERVER_URL))
            .client(get())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Api::class.java)
    }
}
