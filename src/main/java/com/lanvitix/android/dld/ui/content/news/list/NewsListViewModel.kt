/*
 * Pages through news from the API and tells the view, through the updateData string, how to
 * redraw. init sets the filters from a tab key. reload starts again at page 0, and loadMoreNews
 * asks for the next page. Each reply either replaces an empty list ("init"), appends to a
 * non-empty list ("update"), or reports that there are no results ("none").
 */
package com.lanvitix.android.dld.ui.content.news.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.content.News
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NewsListViewModel(private val api: Api,private val commonRepository: CommonRepository) :
    BaseViewModel() {

    /**
     * Zero-based page index sent to getNews. The page size is fixed at 20 in loadNews.
     */
    var currentPage = 0
    private var categoryCode: String? = ""
    private var pin :String? = null
    var sort: String = "3"
    var searchKey: String? = ""
    var news = ArrayList<News>()
    private val _updateData = MutableLiveData<String>()
    val updateData: LiveData<String> = _updateData

    /**
     * Only sets filter state and sends no request. "ทั้งหมด" sets sort "3", "แนะนำ" sets pin "1",
     * and both clear the category. Any other key is used as the category code.
     */
    fun init(key: String){
        if(key == "ทั้งหมด"){
            sort = "3"
            categoryCode = null
        }else if(key == "แนะนำ"){
            pin = "1"
            categoryCode = null
        }else{
            categoryCode = key
        }
        this._loading.value = false
    }

    fun reload(){
        currentPage = 0
        news.clear()
        this.loadNews()
    }

    /**
     * The page is incremented before the request, so after reload (page 0) the first call fetches
     * page 1.
     */
    fun loadMoreNews(){
        currentPage++
        this.loadNews()
    }

    private fun loadNews(){
        this._loading.value = true
        disposeBag.add(
            api
                .getNews(commonRepository.getToken(), searchKey,sort,1,categoryCode, currentPage, 20, pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.code == "OK") {
                        this._loading.value = false
                        // "none" needs both counts to be 0. Otherwise an empty local list means
                        // this is the first page, so the view is told to rebuild ("init") instead
                        // of appending.
                        if(response.data!= null && response.data!!.totalElements==0 && response.data!!.numberOfElements == 0){
                            _updateData.value = "none"
                        }
                        else if(news.size == 0){
                            // news is reassigned to the response's content list rather than filled
                            // in place.
                            news = response.data!!.content!!
                            _updateData.value = "init"
                        }else{
                            news.addAll(response.data!!.content!!)
                            _updateData.value = "update"
                        }
                    } else {
                        // message refers to a string resource id
                        this.onApiError(R.string.msg_calling_api_fail)
                    }
                }, {
                    // Transport or parse failures go here. A reply whose code is not "OK" goes to
                    // onApiError with a string resource id instead.
                    this.handleGeneralApiError(it)
                })
        )
    }
}
