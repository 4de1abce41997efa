package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.user.profile.ProfileViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Defines how the [Api] and [CommonRepository] should be resolved
 * and the types of the dependencies for use in the [ProfileViewModel] class
 */
internal object ProfileViewModelDefinition : (Scope, ParametersHolder) -> ProfileViewModel {
    /**
     * Koin calls this for each ProfileViewModel request; the parameters holder is never read, so
     * passed arguments have no effect.
     */
    override fun invoke(scope : Scope, parameters : ParametersHolder): ProfileViewModel {
        // Api and CommonRepository are resolved by inferred type, so both must be defined in the
        // scope or resolution fails.
        return ProfileViewModel(
            api = scope.get(),
            commonRepository = scope.get()
        )
    }
}
