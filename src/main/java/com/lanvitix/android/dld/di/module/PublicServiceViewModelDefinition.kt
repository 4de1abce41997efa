package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.service.PublicServiceViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Defines how the [Api] and [CommonRepository] should be resolved
 * and the types of the dependencies for use in the [PublicServiceViewModel] class
 */
internal object PublicServiceViewModelDefinition : (Scope, ParametersHolder) -> PublicServiceViewModel {
    /**
     * Koin calls this for every PublicServiceViewModel request; the parameters holder is unused,
     * so any injection-time arguments are dropped.
     */
    override fun invoke(scope : Scope, parameters : ParametersHolder): PublicServiceViewModel {
        // scope.get() infers its type from each named argument, so Api and CommonRepository
        // definitions must exist in the scope or resolution fails.
        return PublicServiceViewModel(
                api = scope.get(),
                commonRepository = scope.get()
        )
    }
}
