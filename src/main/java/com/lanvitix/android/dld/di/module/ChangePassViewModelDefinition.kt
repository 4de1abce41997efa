package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.user.changepass.ChangePassViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Defines how the [Api] and [CommonRepository] should be resolved
 * and the types of the dependencies for use in the [ChangePassViewModel] class
 */
internal object ChangePassViewModelDefinition : (Scope, ParametersHolder) -> ChangePassViewModel {
    /**
     * Koin calls this for every ChangePassViewModel request; the parameters holder is unused, so
     * injection-time arguments are discarded.
     */
    override fun invoke(scope : Scope, parameters : ParametersHolder): ChangePassViewModel {
        // Each scope.get() resolves by the declared parameter type, so Api and CommonRepository
        // must be defined in the scope.
        return ChangePassViewModel(
            api = scope.get(),
            commonRepository = scope.get()
        )
    }
}
