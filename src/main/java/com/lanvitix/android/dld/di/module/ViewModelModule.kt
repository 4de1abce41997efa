/*
 * Registers each screen's ViewModel with Koin so Android components can obtain them through Koin's
 * ViewModel delegates. Each factory builds an instance whose constructor arguments are resolved by
 * type from the rest of the Koin graph. The module only takes effect once it is loaded into Koin
 * at startup, together with modules that provide those dependencies.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.content.event.calendar.EventCalendarViewModel
import com.lanvitix.android.dld.ui.content.event.detail.EventDetailViewModel
import com.lanvitix.android.dld.ui.content.event.list.EventListViewModel
import com.lanvitix.android.dld.ui.content.event.pager.EventPagerViewModel
import com.lanvitix.android.dld.ui.content.news.NewsViewModel
import com.lanvitix.android.dld.ui.content.news.detail.NewsDetailViewModel
import com.lanvitix.android.dld.ui.content.news.list.NewsListViewModel
import com.lanvitix.android.dld.ui.content.noti.NotificationViewModel
import com.lanvitix.android.dld.ui.content.noti.detail.NotificationDetailViewModel
import com.lanvitix.android.dld.ui.content.service.list.ServiceListViewModel
import com.lanvitix.android.dld.ui.content.service.mapcate.ServiceMapCateViewModel
import com.lanvitix.android.dld.ui.content.service.pager.ServicePagerViewModel
import com.lanvitix.android.dld.ui.main.MainViewModel
import com.lanvitix.android.dld.ui.splash.SplashViewModel
import com.lanvitix.android.dld.ui.user.forgetpass.ForgotPassViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

@Suppress("RemoveExplicitTypeArguments")
val viewModelModule = module {

    // Each get() is resolved by the parameter type it fills, so the number of get() calls must
    // match the constructor's parameter count. A type missing from the graph fails only when this
    // ViewModel is first requested.
    viewModel { SplashViewModel(get()) }

    viewModel { MainViewModel(get(), get()) }

    /* User View Model */

    viewModel { ForgotPassViewModel(get()) }

    /* Notification View Model */

    viewModel { NotificationViewModel(get(), get()) }
    // The detail ViewModels here take three dependencies, so changing their constructors means
    // changing these get() lists too.
    viewModel { NotificationDetailViewModel(get(), get(), get()) }

    /* News View Model */

    viewModel { NewsViewModel(get(), get()) }
    viewModel { NewsListViewModel(get(), get()) }
    viewModel { NewsDetailViewModel(get(), get(), get()) }

    /* Event View Model */

    viewModel { EventPagerViewModel(get(), get()) }
    viewModel { EventListViewModel(get(), get()) }
    viewModel { EventCalendarViewModel(get(), get()) }
    viewModel { EventDetailViewModel(get(), get(), get()) }


    /* Service View Model */

    viewModel { ServicePagerViewModel(get(), get()) }
    viewModel { ServiceListViewModel(get(), get()) }
    // A ViewModel with no entry in this module cannot be resolved through Koin, and requesting it
    // throws at runtime.
    viewModel { ServiceMapCateViewModel(get(), get()) }


}
