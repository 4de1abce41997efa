/*
 * Backs a complaint's comment screen by paging that complaint's comments from the API into a
 * shared list, posting a new comment with or without pictures, and keeping the picker's image
 * slots. Page results reach observers through updateData as "init", "update" or "none", and a
 * successful post is reported through onCommentSuccess. Requests run on the io scheduler, deliver
 * their results on the main thread and are added to disposeBag. The slot list is padded with
 * "empty" entries to whole rows of three, for up to ten pictures.
 */
package com.lanvitix.android.dld.ui.complain.detail.comment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.Comment
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody

class CommentViewModel(private val api: Api,
                       private val commonRepository: CommonRepository
) : BaseViewModel() {

    /**
     * This is a zero-based page index, and total is only set from the first successful page.
     */
    var currentPage = 0
    var total = 0

    private val _updateData: MutableLiveData<String> = MutableLiveData()
    val updateData: LiveData<String> = _updateData

    private val _onSetValueImage: MutableLiveData<String> = MutableLiveData()
    val onSetValueImage: LiveData<String> = _onSetValueImage

    private val _onCommentSuccess: MutableLiveData<Boolean> = MutableLiveData()
    val onCommentSuccess: LiveData<Boolean> = _onCommentSuccess

    var comments = ArrayList<Comment>()
    var complainId: String = ""


    /**
     * Clearing comments first makes the next result count as the first page, so it is posted as
     * "init" and total is refreshed.
     */
    fun reload() {
        currentPage = 0
        comments.clear()
        getComment()
    }

    /**
     * Pages are zero-based with ten comments each; the page number advances before the request
     * and steps back when it fails.
     */
    fun loadMore() {
        currentPage++
        getComment()
    }

    fun getComment() {
        _loading.value = true
        // Sends complainId, the fixed "1" argument and currentPage with a page size of ten, and
        // leaves the other filters null.
        disposeBag.add(api
                .getComment(commonRepository.token, null, complainId, null, "1", null, currentPage, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ comment ->
                    if (comment.code == "OK") {
                        // An empty result posts "none" and stops; a page of comments clears loading
                        // too.
                        if (comment.data?.totalElements == 0 && comment.data?.numberOfElements == 0) {
                            _updateData.value = "none"
                            _loading.value = false
                            return@subscribe
                        } else {
                            _loading.value = false
                            // An empty list marks the first page, which sets total and is posted
                            // as "init"; later pages are appended and posted as "update".
                            if (comments.size == 0) {
                                comments.addAll(comment.data!!.content!!)
                                total = comment.data?.totalElements!!
                                _updateData.value = "init"
                            } else {
                                comments.addAll(comment.data!!.content!!)
                                _updateData.value = "update"
                            }
                        }

                    } else {
                        if (currentPage > 0) currentPage--
                        onApiError(R.string.msg_calling_api_fail)
                    }
                }, { t: Throwable ->
                    if (currentPage > 0) currentPage--
                    handleGeneralApiError(t)
                }))
    }

    fun postComment(description: String) {
        // Picks the endpoint by whether any picture parts were collected, so a comment without
        // pictures goes to addCommentNoPart.
        val addComment = if (imageParts.size == 0) {
            api
                    .addCommentNoPart(commonRepository.token, complainId, description)
        } else
            api
                    .addComment(commonRepository.token, complainId, imageParts, description)
        _loading.value = true
        disposeBag.add(addComment
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ comment ->
                    if (comment.code == "OK") {
                        _loading.value = false
                        _onCommentSuccess.value = true
                    } else {
                        onApiError(R.string.msg_calling_api_fail)
                    }
                }, { t: Throwable ->
                    handleGeneralApiError(t)
                }))
    }

    var imageArrayList: ArrayList<String> = ArrayList()
    var imageParts: ArrayList<MultipartBody.Part> = ArrayList()

    // Pads the list with "empty" slots until the current row of three is full
    fun autoFillImageListRow() {
        // Padding stops at 3, 6 or 9 slots, or at 10 or more: four slots grow to six and seven
        // grow to nine, while an empty list becomes three "empty" slots.
        if (imageArrayList.size == 3
                || imageArrayList.size == 6
                || imageArrayList.size == 9
                || imageArrayList.size >= 10) {
        } else {
            imageArrayList.add("empty")
            autoFillImageListRow()
        }
    }

    /**
     * Fills the first "empty" slot or appends when none is left, then pads again, so [a, empty,
     * empty] plus b gives [a, b, empty].
     */
    fun addReplaceImageList(input: String) {
        var complete = false
        for (i in 0 until imageArrayList.size) {
            if (imageArrayList[i] == "empty") {
                imageArrayList[i] = input
                complete = true
                break
            }
        }
        if (!complete) {
            imageArrayList.add(input)
        }
        autoFillImageListRow()
    }

    /**
     * Removes the same index from both lists, so position must be valid in each or removeAt
     * throws; the padding is then restored.
     */
    fun onDeleteImage(position: Int) {
        imageParts.removeAt(position)
        imageArrayList.removeAt(position)
        autoFillImageListRow()
    }

    /**
     * Counts the real pictures by skipping "empty" slots and returns how many more of the ten may
     * be picked: [a, b, empty] gives 8, and more than ten pictures gives 0.
     */
    fun countPickLimit(): Int {
        var count = 0
        for (i in 0 until imageArrayList.size) {
            if (imageArrayList[i] == "empty") {
                count++
            }
        }
        val imageCount = imageArrayList.size - count
        return if (imageCount <= 10) {
            10 - imageCount
        } else {
            0
        }
    }
}
