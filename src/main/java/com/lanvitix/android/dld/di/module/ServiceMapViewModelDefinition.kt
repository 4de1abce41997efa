/*
 * Builds a ServiceMapViewModel for Koin, taking its two constructor arguments from the scope it is
 * called with.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.content.service.mapcate.map.ServiceMapViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create ServiceMapViewModel */
internal object ServiceMapViewModelDefinition : Function2<Scope, ParametersHolder, ServiceMapViewModel> {
    /**
     * Each lookup is typed by the matching constructor parameter, so both types need a registered
     * definition.
     */
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = ServiceMapViewModel(
        scope.get(), scope.get()
    )
}
