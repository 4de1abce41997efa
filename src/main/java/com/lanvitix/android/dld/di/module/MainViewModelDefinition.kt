/*
 * Creates MainViewModel, resolving both constructor arguments from the Koin scope by type;
 * parameters supplied by the caller have no effect on it.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.main.MainViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create MainViewModel */
internal object MainViewModelDefinition : Function2<Scope, ParametersHolder, MainViewModel> {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = MainViewModel(
        scope.get(), scope.get()
    )
}
