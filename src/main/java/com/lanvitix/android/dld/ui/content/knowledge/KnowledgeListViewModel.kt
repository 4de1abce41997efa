/*
 * Holds the filters and paged results for a knowledge list screen. It fetches pages from Api using
 * the token from CommonRepository and reports results through LiveData. A caller sets the filters
 * with init, then calls reload for the first page and loadMoreKnowledge for each later one. Both
 * go through loadKnowledge, which fills knowledge and posts "init", "update" or "none" on
 * updateData. loadCategory builds the category list, starting with an entry named with the same
 * literal that init treats as the clear-category key. Requests are collected in the inherited
 * disposeBag.
 */
package com.lanvitix.android.dld.ui.content.knowledge

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.Category
import com.lanvitix.android.dld.data.model.content.Knowledge
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class KnowledgeListViewModel(private val api: Api,
                             private val commonRepository: CommonRepository) : BaseViewModel() {

    /**
     * Zero-based page index sent to getKnowledge, which requests 20 items per page; reload resets
     * it to 0 and loadMoreKnowledge increments it before fetching.
     */
    var currentPage = 0
    var categoryCode: String? = ""
    var sort: String = "3"
    var searchKey: String? = ""
    var mediaType: String = "0"
    private var pin: String? = null

    private val _updateData = MutableLiveData<String>()
    val updateData: LiveData<String>
        get() = _updateData

    private val _categories = MutableLiveData<ArrayList<Category>>()
    val categories: LiveData<ArrayList<Category>>
        get() = _categories

    var knowledge = ArrayList<Knowledge>()

    /**
     * Maps a tab or category key onto the query filters. The first literal clears categoryCode and
     * resets sort to "3", the second clears categoryCode and sets pin to "1", and any other key is
     * used directly as the category code.
     */
    fun init(key: String) {
        when (key) {
            "ทั้งหมด" -> {
                sort = "3"
                categoryCode = null
            }
            "แนะนำ" -> {
                pin = "1"
                categoryCode = null
            }
            else -> {
                categoryCode = key
            }
        }

        _loading.value = false
    }

    fun reload() {
        currentPage = 0
        // Clearing first makes loadKnowledge see an empty list, so it posts "init" instead of
        // "update".
        knowledge.clear()
        loadKnowledge()
    }

    fun loadMoreKnowledge() {
        currentPage += 1
        loadKnowledge()
    }

    private fun loadKnowledge() {
        _loading.value = true
        disposeBag.add(api.getKnowledge(commonRepository.getToken(),
                searchKey,
                sort,
                1,
                categoryCode,
                currentPage,
                20,
                pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    when (response.code) {
                        "OK" -> {
                            _loading.value = false
                            // Both counts must be zero to report an empty result; in that case the
                            // list is left as it was and nothing is appended.
                            if (response.data?.totalElements == 0 &&
                                    response.data?.numberOfElements == 0) {
                                _updateData.value = "none"
                                return@subscribe
                            }

                            if (knowledge.size == 0) {
                                // On the first page the response's own list becomes the backing
                                // list, and later pages are appended into it.
                                knowledge = response.data!!.content!!
                                _updateData.value = "init"
                            } else {
                                knowledge.addAll(response.data!!.content!!)
                                _updateData.value = "update"
                            }
                        }
                        else -> onApiError(R.string.msg_calling_api_fail)
                    }
                }, { t -> handleGeneralApiError(t) }))
    }

    fun loadCategory() {
        _loading.value = true
        disposeBag.add(api.getCategory(commonRepository.getToken(), "knowledge")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    when (response.code) {
                        "OK" -> {
                            _loading.value = false
                            val tmpCate = Category().apply {
                                this.categoryName = "ทั้งหมด"
                            }
                            val tmpArray = ArrayList<Category>()
                            tmpArray.add(tmpCate)
                            response.data?.let { tmpArray.addAll(it) }
                            _categories.value = tmpArray
                        }
                        else -> onApiError(R.string.msg_calling_api_fail)
                    }
                }, { t -> handleGeneralApiError(t) }))
    }
}
