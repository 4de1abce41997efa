/*
 * Creates EventDetailViewModel for Koin; each of its three constructor arguments is looked up by
 * type in the scope, and passed parameters go unused.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.content.event.detail.EventDetailViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create EventDetailViewModel */
internal object EventDetailViewModelDefinition : Function2<Scope, ParametersHolder, EventDetailViewModel> {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = EventDetailViewModel(
        scope.get(), scope.get(), scope.get()
    )
}
