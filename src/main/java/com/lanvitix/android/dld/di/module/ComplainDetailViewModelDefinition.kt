/*
 * Builds a ComplainDetailViewModel for Koin, taking its two constructor arguments from the scope
 * it is called with.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.complain.detail.user.ComplainDetailViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create ComplainDetailViewModel */
internal object ComplainDetailViewModelDefinition : Function2<Scope, ParametersHolder, ComplainDetailViewModel> {
    /**
     * Each scope.get() infers its requested type from the constructor parameter it fills, so both
     * types must be registered.
     */
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = ComplainDetailViewModel(
        scope.get(), scope.get()
    )
}
