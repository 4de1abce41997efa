/*
 * Abstract base for content view models that keeps an Api, a CommonRepository, an AppUtil and a
 * content type string privately, and whose onCleared just hands off to BaseViewModel.
 */
package com.lanvitix.android.dld.ui.content

import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

//Base ViewModel with default function
abstract class BaseContentViewModel(
    private val api: Api,
    private val commonRepository: CommonRepository,
    private val appUtil: AppUtil,
    private val contentType: String
) : BaseViewModel() {

    override fun onCleared() {
        super.onCleared()
    }

}
