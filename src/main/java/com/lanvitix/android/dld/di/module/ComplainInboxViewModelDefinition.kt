/*
 * Builds a ComplainInboxViewModel for Koin, filling its two constructor arguments from the scope
 * it is called with.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.complain.inbox.ComplainInboxViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create ComplainInboxViewModel */
internal object ComplainInboxViewModelDefinition : Function2<Scope, ParametersHolder, ComplainInboxViewModel> {
    /**
     * Each lookup is typed by the constructor parameter it fills, so both types need a definition.
     */
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = ComplainInboxViewModel(
        scope.get(), scope.get()
    )
}
