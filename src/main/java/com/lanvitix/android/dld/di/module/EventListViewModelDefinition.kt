/*
 * Supplies EventListViewModel to Koin, filling its two constructor arguments from the scope by
 * inferred type; a missing binding makes Koin throw here.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.content.event.list.EventListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create EventListViewModel */
internal object EventListViewModelDefinition : Function2<Scope, ParametersHolder, EventListViewModel> {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = EventListViewModel(
        scope.get(), scope.get()
    )
}
