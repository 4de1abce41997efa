/*
 * Supplies NewsListViewModel, taking its two dependencies from the Koin scope by type; each call
 * builds a new instance with them.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.content.news.list.NewsListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create NewsListViewModel */
internal object NewsListViewModelDefinition : Function2<Scope, ParametersHolder, NewsListViewModel> {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = NewsListViewModel(
        scope.get(), scope.get()
    )
}
