package com.lanvitix.android.dld.di.module

import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.user.link.LinkViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Defines how the [Api], [CommonRepository], [GoogleSignInClient] and [CallbackManager]
 * should be resolved and the types of the dependencies for use in the [LinkViewModel] class
 */
internal object LinkViewModelDefinition : (Scope, ParametersHolder) -> LinkViewModel {
    /**
     * Koin calls this for each LinkViewModel request; the parameters holder is unused, so
     * injection-time arguments are ignored.
     */
    override fun invoke(scope : Scope, parameters : ParametersHolder): LinkViewModel {
        // Same four dependencies as LoginViewModel, resolved by type; GoogleSignInClient and
        // CallbackManager must also be defined in the scope, or creation throws.
        return LinkViewModel(
                api = scope.get(),
                commonRepository = scope.get(),
                googleSignInClient = scope.get(),
                facebookCallbackManager = scope.get()
        )
    }
}
