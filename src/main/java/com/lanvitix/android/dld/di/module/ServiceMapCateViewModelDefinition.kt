/*
 * Creates ServiceMapCateViewModel, filling its two constructor arguments from the Koin scope by
 * inferred type; whatever the parameter holder carries is not used.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.content.service.mapcate.ServiceMapCateViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create ServiceMapCateViewModel */
internal object ServiceMapCateViewModelDefinition : Function2<Scope, ParametersHolder, ServiceMapCateViewModel> {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = ServiceMapCateViewModel(
        scope.get(), scope.get()
    )
}
