/*
 * Builds a FarmViewModel for Koin, filling both constructor arguments from the scope it is called
 * with.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.form.farm.FarmViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create FarmViewModel */
internal object FarmViewModelDefinition : Function2<Scope, ParametersHolder, FarmViewModel> {
    /**
     * Koin resolves each get by the type of the constructor parameter it fills.
     */
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = FarmViewModel(
        scope.get(), scope.get()
    )
}
