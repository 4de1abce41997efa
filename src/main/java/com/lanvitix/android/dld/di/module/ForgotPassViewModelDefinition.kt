/*
 * Builds ForgotPassViewModel for Koin from a single dependency resolved by type in the scope; the
 * parameter holder is never consulted.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.user.forgetpass.ForgotPassViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create ForgotPassViewModel */
internal object ForgotPassViewModelDefinition : Function2<Scope, ParametersHolder, ForgotPassViewModel> {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = ForgotPassViewModel(
        scope.get()
    )
}
