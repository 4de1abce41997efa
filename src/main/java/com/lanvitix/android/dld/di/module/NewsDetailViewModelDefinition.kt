/*
 * Creates NewsDetailViewModel for Koin at each call, resolving all three constructor arguments by
 * type from the scope and leaving parameterHolder unread.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.content.news.detail.NewsDetailViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create NewsDetailViewModel */
internal object NewsDetailViewModelDefinition : Function2<Scope, ParametersHolder, NewsDetailViewModel> {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = NewsDetailViewModel(
        scope.get(), scope.get(), scope.get()
    )
}
