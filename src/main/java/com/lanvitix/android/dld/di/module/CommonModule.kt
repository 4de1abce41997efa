/*
 * Declares a Koin module that wires shared helpers and platform SDK clients for injection. Entries
 * declared with single are built once and reused, while factory entries are rebuilt on every
 * request, so each injected Calendar starts at the current time.
 */
package com.lanvitix.android.dld.di.module

import android.location.Geocoder
import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.location.LocationServices
import com.hwangjr.rxbus.RxBus
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.common.util.ExifUtil
import com.lanvitix.android.dld.common.util.FileUtil
import com.lanvitix.android.dld.common.util.ScreenUtils
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

val commonModule = module {

    single { AppUtil(androidContext(), get(),get()) }

    single { FileUtil(androidContext()) }

    single { ExifUtil(androidContext()) }

    single { ScreenUtils(androidContext()) }

    single { GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestId()
        .requestProfile()
        .build() }

    // The get() here resolves the GoogleSignInOptions single above, so this client asks for email,
    // id and profile.
    single { GoogleSignIn.getClient(androidContext(),get()) }

    single { CallbackManager.Factory.create() }

    single { RxBus.get() }

    factory { Calendar.getInstance() }

    factory { TimeZone.getDefault() }

    factory { LocationServices.getFusedLocationProviderClient(androidContext()) }

    // Results from this Geocoder are requested in the Thai locale.
    factory { Geocoder(androidContext(), Locale("th")) }

}
