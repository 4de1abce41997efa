/*
 * Builds a FarmAddEditViewModel for Koin, taking its two constructor arguments from the scope it
 * is called with.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.form.farm.addedit.FarmAddEditViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create FarmAddEditViewModel */
internal object FarmAddEditViewModelDefinition : Function2<Scope, ParametersHolder, FarmAddEditViewModel> {
    /**
     * Each scope.get() takes its type from the constructor parameter it fills, so both types must
     * be registered.
     */
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = FarmAddEditViewModel(
        scope.get(), scope.get()
    )
}
