/*
 * Builds a FarmListViewModel for Koin, filling its two constructor arguments from the scope it is
 * called with.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.form.farm.list.FarmListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create FarmListViewModel */
internal object FarmListViewModelDefinition : Function2<Scope, ParametersHolder, FarmListViewModel> {
    /**
     * Each get infers its type from the matching constructor parameter, so both types need
     * definitions.
     */
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = FarmListViewModel(
        scope.get(), scope.get()
    )
}
