/*
 * Creates EventPagerViewModel with two scope-resolved dependencies, chosen by the constructor's
 * parameter types, and ignores whatever parameters the caller passed to Koin.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.content.event.pager.EventPagerViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create EventPagerViewModel */
internal object EventPagerViewModelDefinition : Function2<Scope, ParametersHolder, EventPagerViewModel> {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = EventPagerViewModel(
        scope.get(), scope.get()
    )
}
