/*
 * Builds a PopUpViewModel for Koin, filling both constructor arguments from the scope it is called
 * with.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.content.popup.PopUpViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create PopUpViewModel */
internal object PopUpViewModelDefinition : Function2<Scope, ParametersHolder, PopUpViewModel> {
    /**
     * Koin resolves each get by the type of the matching constructor parameter.
     */
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = PopUpViewModel(
        scope.get(), scope.get()
    )
}
