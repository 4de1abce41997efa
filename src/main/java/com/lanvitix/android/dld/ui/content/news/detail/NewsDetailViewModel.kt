/*
 * Loads one news item by id for the detail screen and publishes it as LiveData. The shared
 * loading, alert and error handling and disposeBag come from BaseContentViewModel, which is built
 * here with "news".
 */
package com.lanvitix.android.dld.ui.content.news.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.util.AppUtil
import com.lanvitix.android.dld.data.model.content.News
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.content.BaseContentViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NewsDetailViewModel(
    private val api: Api,
    private val commonRepository: CommonRepository,
    appUtil: AppUtil
) : BaseContentViewModel(api, commonRepository, appUtil, "news") {
    /**
     * This is set only on the main thread through observeOn; the public news property exposes it
     * read-only.
     */
    private val _news = MutableLiveData<News>()
    val news: LiveData<News> get() = _news

    fun loadNewsById(id: String) {
        // The request runs on the IO scheduler and results arrive on the main thread, so LiveData
        // values are set directly; adding the subscription to disposeBag lets it be disposed with
        // the view model.
        disposeBag.add(api.getNewsById(commonRepository.token, id, 2)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ res ->
                if (res.code == "OK") {
                    _loading.value = false
                    // Only the first content item is published; an empty list leaves news
                    // unchanged, so the screen stays blank.
                    if (!(res.data?.content?.size == 0)) {
                        _news.value = res.data!!.content!![0]
                    }
                } else {
                    // A code other than OK reports msg_calling_api_fail; stream errors go to
                    // handleGeneralApiError instead.
                    onApiError(R.string.msg_calling_api_fail)
                }
            }, {
                handleGeneralApiError(it)
            })
        )
    }
}
