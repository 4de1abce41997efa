package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.user.editprofile.EditProfileViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Defines how the [Api] and [CommonRepository] should be resolved
 * and the types of the dependencies for use in the [EditProfileViewModel] class
 */
internal object EditProfileViewModelDefinition : (Scope, ParametersHolder) -> EditProfileViewModel {
    /**
     * Koin calls this for each EditProfileViewModel request; the parameters holder is ignored, so
     * arguments given at injection never arrive.
     */
    override fun invoke(scope : Scope, parameters : ParametersHolder): EditProfileViewModel {
        // Api and CommonRepository come from the scope by inferred type; a missing definition
        // makes creation throw.
        return EditProfileViewModel(
                api = scope.get(),
                commonRepository = scope.get()
        )
    }
}
