/*
 * Builds a ContactViewModel for Koin, filling both constructor arguments from the scope it is
 * called with.
 */
package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.contact.ContactViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A definition of how to create ContactViewModel */
internal object ContactViewModelDefinition : Function2<Scope, ParametersHolder, ContactViewModel> {
    /**
     * Koin resolves each get by the type of the matching constructor parameter.
     */
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) = ContactViewModel(
        scope.get(), scope.get()
    )
}
