/*
 * Builds a ComplainDetailStaffViewModel for Koin, taking both of its constructor arguments from
 * the scope it is called with.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.complain.detail.staff.ComplainDetailStaffViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create ComplainDetailStaffViewModel */
internal object ComplainDetailStaffViewModelDefinition : Function2<Scope, ParametersHolder, ComplainDetailStaffViewModel> {
    /**
     * The two lookups are typed by the constructor parameters they fill, so Koin needs a
     * definition for each type.
     */
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = ComplainDetailStaffViewModel(
        scope.get(), scope.get()
    )
}
