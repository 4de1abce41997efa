/*
 * Supplies ServiceListViewModel to Koin each time it is invoked, resolving its two constructor
 * arguments by type from the scope and ignoring passed parameters.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.content.service.list.ServiceListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create ServiceListViewModel */
internal object ServiceListViewModelDefinition : Function2<Scope, ParametersHolder, ServiceListViewModel> {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = ServiceListViewModel(
        scope.get(), scope.get()
    )
}
