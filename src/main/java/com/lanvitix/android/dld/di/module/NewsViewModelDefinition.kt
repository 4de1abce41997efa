/*
 * Creates NewsViewModel from two dependencies that the scope resolves by constructor type,
 * ignoring any parameters handed to Koin.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.content.news.NewsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create NewsViewModel */
internal object NewsViewModelDefinition : Function2<Scope, ParametersHolder, NewsViewModel> {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = NewsViewModel(
        scope.get(), scope.get()
    )
}
