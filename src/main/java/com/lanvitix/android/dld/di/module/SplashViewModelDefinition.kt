/*
 * Creates a new SplashViewModel per call from one dependency resolved by type in the Koin scope;
 * the parameter holder is ignored.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.splash.SplashViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create SplashViewModel */
internal object SplashViewModelDefinition : Function2<Scope, ParametersHolder, SplashViewModel> {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = SplashViewModel(
        scope.get()
    )
}
