/*
 * Builds NotificationDetailViewModel for Koin by resolving its three constructor arguments from
 * the scope by type; a missing binding for any of them throws.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.content.noti.detail.NotificationDetailViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create NotificationDetailViewModel */
internal object NotificationDetailViewModelDefinition : Function2<Scope, ParametersHolder, NotificationDetailViewModel> {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = NotificationDetailViewModel(
        scope.get(), scope.get(), scope.get()
    )
}
