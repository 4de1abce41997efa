package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.form.history.FormHistoryViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Defines how the [Api] and [CommonRepository] should be resolved
 * and the types of the dependencies for use in the [FormHistoryViewModel] class
 */
internal object FormHistoryViewModelDefinition : (Scope, ParametersHolder) -> FormHistoryViewModel {
    /**
     * Koin calls this each time a FormHistoryViewModel is requested; the parameters holder is
     * ignored, so values passed at injection time never reach the view model.
     */
    override fun invoke(scope : Scope, parameters : ParametersHolder): FormHistoryViewModel {
        // Each scope.get() resolves by the parameter's declared type, so Api and CommonRepository
        // must already be defined in the scope or creation throws.
        return FormHistoryViewModel(
                api = scope.get(),
                commonRepository = scope.get()
        )
    }
}
