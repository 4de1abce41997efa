package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.user.editstaff.EditStaffViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Defines how the [Api] and [CommonRepository] should be resolved
 * and the types of the dependencies for use in the [EditStaffViewModel] class
 */
internal object EditStaffViewModelDefinition : (Scope, ParametersHolder) -> EditStaffViewModel {
    /**
     * Koin calls this for each EditStaffViewModel request; the parameters holder is never read, so
     * passed arguments are dropped.
     */
    override fun invoke(scope : Scope, parameters : ParametersHolder): EditStaffViewModel {
        // Each scope.get() resolves by inferred type, so Api and CommonRepository must already be
        // defined in the scope.
        return EditStaffViewModel(
                api = scope.get(),
                commonRepository = scope.get()
        )
    }
}
