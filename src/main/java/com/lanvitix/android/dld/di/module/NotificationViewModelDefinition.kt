/*
 * Creates NotificationViewModel with both constructor arguments resolved by type from the Koin
 * scope; parameterHolder is accepted only to fit Function2.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.content.noti.NotificationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create NotificationViewModel */
internal object NotificationViewModelDefinition : Function2<Scope, ParametersHolder, NotificationViewModel> {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = NotificationViewModel(
        scope.get(), scope.get()
    )
}
