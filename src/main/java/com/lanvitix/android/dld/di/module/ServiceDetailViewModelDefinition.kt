/*
 * Builds a ServiceDetailViewModel for Koin, filling all three constructor arguments from the scope
 * it is called with.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.content.service.detail.ServiceDetailViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create ServiceDetailViewModel */
internal object ServiceDetailViewModelDefinition : Function2<Scope, ParametersHolder, ServiceDetailViewModel> {
    /**
     * Each scope.get() takes its type from the constructor parameter it fills, so all three types
     * need a registered definition.
     */
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = ServiceDetailViewModel(
        scope.get(), scope.get(), scope.get()
    )
}
