/*
 * Builds a ComplainHistoryViewModel for Koin, taking its two constructor arguments from the scope
 * it is called with.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.complain.history.ComplainHistoryViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create ComplainHistoryViewModel */
internal object ComplainHistoryViewModelDefinition : Function2<Scope, ParametersHolder, ComplainHistoryViewModel> {
    /**
     * Each get infers its type from the matching constructor parameter, so both types need a
     * registered definition.
     */
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = ComplainHistoryViewModel(
        scope.get(), scope.get()
    )
}
