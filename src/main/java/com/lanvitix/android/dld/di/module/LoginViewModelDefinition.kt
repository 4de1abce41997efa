package com.lanvitix.android.dld.di.module

import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.user.login.LoginViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Defines how the [Api], [CommonRepository], [GoogleSignInClient] and [CallbackManager]
 * should be resolved and the types of the dependencies for use in the [LoginViewModel] class
 */
internal object LoginViewModelDefinition : (Scope, ParametersHolder) -> LoginViewModel {
    /**
     * Koin calls this for every LoginViewModel request; the parameters holder is unused, so
     * injection-time arguments are ignored.
     */
    override fun invoke(scope : Scope, parameters : ParametersHolder): LoginViewModel {
        // All four dependencies are resolved by type from the scope; GoogleSignInClient and
        // CallbackManager need their own definitions there too, or creation throws.
        return LoginViewModel(
            api = scope.get(),
            commonRepository = scope.get(),
            googleSignInClient = scope.get(),
            facebookCallbackManager = scope.get()
        )
    }
}
