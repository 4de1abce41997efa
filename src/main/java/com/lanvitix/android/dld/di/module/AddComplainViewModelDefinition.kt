/*
 * Builds an AddComplainViewModel for Koin, filling all three constructor arguments from the scope
 * it is called with.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.complain.add.AddComplainViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create AddComplainViewModel */
internal object AddComplainViewModelDefinition : Function2<Scope, ParametersHolder, AddComplainViewModel> {
    /**
     * Each scope.get() takes its type from the constructor parameter in the same position.
     */
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = AddComplainViewModel(
        scope.get(), scope.get(), scope.get()
    )
}
