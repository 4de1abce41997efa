/*
 * Creates EventCalendarViewModel on Koin's request, resolving both constructor arguments by their
 * types from the given scope and never reading parameterHolder.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.content.event.calendar.EventCalendarViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create EventCalendarViewModel */
internal object EventCalendarViewModelDefinition : Function2<Scope, ParametersHolder, EventCalendarViewModel> {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = EventCalendarViewModel(
        scope.get(), scope.get()
    )
}
