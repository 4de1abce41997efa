/*
 * Builds a KnowledgeListViewModel for Koin, taking its two constructor arguments from the scope it
 * is called with.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.content.knowledge.KnowledgeListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create KnowledgeListViewModel */
internal object KnowledgeListViewModelDefinition : Function2<Scope, ParametersHolder, KnowledgeListViewModel> {
    /**
     * Each scope.get() is typed by the constructor parameter it fills, so both types need a
     * registered definition.
     */
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = KnowledgeListViewModel(
        scope.get(), scope.get()
    )
}
