/*
 * Builds ServicePagerViewModel for Koin from two scope-resolved dependencies, matched by
 * constructor parameter type, with passed parameters left unread.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.content.service.pager.ServicePagerViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create ServicePagerViewModel */
internal object ServicePagerViewModelDefinition : Function2<Scope, ParametersHolder, ServicePagerViewModel> {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = ServicePagerViewModel(
        scope.get(), scope.get()
    )
}
