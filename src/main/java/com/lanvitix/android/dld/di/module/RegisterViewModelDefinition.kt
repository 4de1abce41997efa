/*
 * Builds a RegisterViewModel for Koin, taking its two constructor arguments from the scope it is
 * called with.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.user.register.RegisterViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create RegisterViewModel */
internal object RegisterViewModelDefinition : Function2<Scope, ParametersHolder, RegisterViewModel> {
    /**
     * Each get infers its type from the constructor parameter it fills, so both types need
     * definitions.
     */
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = RegisterViewModel(
        scope.get(), scope.get()

    )
}
