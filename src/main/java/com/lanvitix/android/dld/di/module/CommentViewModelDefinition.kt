/*
 * Builds a CommentViewModel for Koin, filling its two constructor arguments from the scope it is
 * called with.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.complain.detail.comment.CommentViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create CommentViewModel */
internal object CommentViewModelDefinition : Function2<Scope, ParametersHolder, CommentViewModel> {
    /**
     * Koin resolves each get by the type of the matching constructor parameter.
     */
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = CommentViewModel(
        scope.get(), scope.get()
    )
}
