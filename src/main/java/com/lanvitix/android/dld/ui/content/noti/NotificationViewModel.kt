/*
 * Drives a notification list screen. It loads categories, pages through notifications for one
 * category, and has an edit mode where rows are checked and then marked read or deleted. Each
 * network call runs on the IO scheduler, delivers on the main thread, and is added to disposeBag;
 * results reach the screen through LiveData, mainly the updateData strings "none", "init" and
 * "update". The notifications and checkList lists are shared, index-aligned state: while editing,
 * checkList[i] is the checkbox of notifications[i]. Callers are expected to call init with a
 * category name, then reload, then loadMoreNotification for each later page.
 */
package com.lanvitix.android.dld.ui.content.noti

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.data.model.Category
import com.lanvitix.android.dld.data.model.content.Notification
import com.lanvitix.android.dld.data.model.observer.NotificationReloadAll
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.ui.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NotificationViewModel(
    private val api: Api,
    private val commonRepository: CommonRepository
) : BaseViewModel() {
    private val _categories = MutableLiveData<ArrayList<Category>>()
    private val _reloadAll = MutableLiveData<NotificationReloadAll>()
    private val _updateData = MutableLiveData<String>()
    /**
     * Emits row indexes one at a time, one value per row whose checkbox should be hidden;
     * showListCheckbox works the same way for showing.
     */
    private val _hideListCheckbox = MutableLiveData<Int>()
    private val _showListCheckbox = MutableLiveData<Int>()

    val categories: LiveData<ArrayList<Category>> = _categories
    val reloadAll: LiveData<NotificationReloadAll> = _reloadAll
    val updateData: LiveData<String> = _updateData
    val hideListCheckbox: LiveData<Int> = _hideListCheckbox
    val showListCheckbox: LiveData<Int> = _showListCheckbox

    var isEdit: Boolean = false
    /**
     * Null means no category filter and is passed as is to getNotifications.
     */
    private var categoryCode: String? = ""
    var sort: String = "3"
    /**
     * Zero-based page index, sent with a fixed page size of 20.
     */
    var currentPage = 0
    val notifications = ArrayList<Notification>()
    /**
     * Only filled while isEdit is true, with one flag per entry of notifications, in the same
     * order.
     */
    var checkList = ArrayList<Boolean>()

    fun loadCategory() {
        _loading.value = true
        disposeBag.add(api.getCategory(commonRepository.token, "notifications")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == "OK") {
                    _loading.value = false
                    val categories = ArrayList<Category>()
                    // A local first entry that the server does not supply; its name is the one
                    // init maps to a null categoryCode.
                    val allCat = Category()
                    allCat.categoryName = "ทั้งหมด"
                    categories.add(allCat)
                    // Server categories follow the local entry, so 5 returned categories give a
                    // list of 6.
                    it.data?.let { categories.addAll(it) }
                    _categories.value = categories
                } else {
                    // The message is passed as a "Resource:"-prefixed string that holds the
                    // numeric string resource id.
                    onApiError("Resource:${R.string.msg_calling_api_fail}")
                }
            }, {
                handleGeneralApiError(it)
            }))
    }

    override fun onCleared() {
        super.onCleared()
    }

    fun readAllNotification() {
        disposeBag.add(api.readAllNotification(commonRepository.token, 2)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == "OK") {
                    val reload = NotificationReloadAll()
                    // Carries the current category list so observers can refresh every category,
                    // while type says which bulk action finished.
                    reload.categories = categories.value
                    reload.type = "read"
                    _reloadAll.value = reload
                }
            }, {
                handleGeneralApiError(it)
            }))
    }

    fun deleteAllNotification() {
        disposeBag.add(api.deleteAllNotification(commonRepository.token, 2)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == "OK") {
                    val reload = NotificationReloadAll()
                    reload.categories = categories.value
                    reload.type = "delete"
                    _reloadAll.value = reload
                }
            }, {
                handleGeneralApiError(it)
            }))
    }

    fun init(key: String) {
        // The all-categories label built in loadCategory becomes null, so the request is not
        // filtered.
        categoryCode = if (key == "ทั้งหมด") null else key
        isEdit = false
        // currentPage is not reset here; reload does that.
        checkList.clear()
        notifications.clear()
    }

    fun reload() {
        // Starting again from page 0 with both lists empty sends the response into the "init"
        // branch.
        currentPage = 0
        notifications.clear()
        checkList.clear()
        loadNotification()
    }

    fun loadMoreNotification() {
        // The page index is advanced before the request, so the response is appended to the
        // existing list.
        currentPage++
        loadNotification()
    }

    private fun loadNotification() {
        _loading.value = true
        disposeBag.add(api.getNotifications(commonRepository.token, "",
            commonRepository.userProfile?.createDate, sort, 1,
            categoryCode, null, currentPage, 20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == "OK") {
                    _loading.value = false
                    // Both counts at zero means the category has no notifications at all. An empty
                    // later page with a nonzero total goes to the else branch instead and appends
                    // nothing.
                    if (it.data?.totalElements == 0 && it.data?.numberOfElements == 0) {
                        _updateData.value = "none"
                    } else {
                        // An empty list means this is the first page after init or reload.
                        if (notifications.size == 0) {
                            //init
                            notifications.addAll(it.data!!.content!!)
                            getNonDeleteNotification()
                            _updateData.value = "init"

                            // If edit mode is already on, one false flag is added per new
                            // non-deleted entry, and "update" replaces the "init" just emitted.
                            if (isEdit) {
                                addCheckList(it.data!!.content!!)
                                _updateData.value = "update"
                            }
                        } else {
                            notifications.addAll(it.data!!.content!!)
                            getNonDeleteNotification()

                            // addCheckList counts only non-deleted entries, which are the same
                            // ones getNonDeleteNotification keeps, so checkList stays aligned with
                            // notifications.
                            if (isEdit) {
                                addCheckList(it.data!!.content!!)
                            }
                            _updateData.value = "update"
                        }
                    }
                } else {
                    onApiError("Resource:${R.string.msg_calling_api_fail}")
                }
            }, {
                handleGeneralApiError(it)
            }))
    }

    /**
     * Rebuilds the list without entries flagged delete and keeps their order, so [a, b(deleted),
     * c] becomes [a, c].
     */
    private fun getNonDeleteNotification() {
        val orgList = ArrayList<Notification>()
        for (i in 0 until notifications.size) {
            if (!notifications[i].delete) {
                orgList.add(notifications[i])
            }
        }
        notifications.clear()
        notifications.addAll(orgList)
    }

    private fun addCheckList(addedNoti: ArrayList<Notification>) {
        for (i in 0 until addedNoti.size) {
            if (!addedNoti[i].delete) {
                checkList.add(false)
            }
        }
    }

    /**
     * Resets every flag to false and emits each row index, so each visible row can show its
     * checkbox.
     */
    fun showEditMode() {
        checkList.clear()
        for (i in 0 until notifications.size) {
            checkList.add(false)
            _showListCheckbox.value = i
        }
        isEdit = true
        _updateData.value = "update"
    }

    /**
     * Emits each row index so rows can hide their checkbox; checkList ends up empty.
     */
    fun hideEditMode() {
        for (i in 0 until notifications.size) {
            checkList.clear()
            _hideListCheckbox.value = i
        }
        isEdit = false
        _updateData.value = "update"
    }

    /**
     * Also returns true when checkList is empty, for example outside edit mode.
     */
    fun isNoItemChecked(): Boolean {
        var noneSelected = true
        for (i in 0 until checkList.size) {
            if (checkList[i]) {
                noneSelected = false
            }
        }
        return noneSelected
    }

    fun deleteNotification() {
        val noti = ArrayList<String>()
        // Walks from the last index, so the ids are collected in reverse display order.
        for (i in checkList.size - 1 downTo 0) {
            if (checkList[i]) {
                noti.add(notifications[i].id)
            }
        }
        _loading.value = true
        disposeBag.add(api.deleteNotification(commonRepository.token, noti)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == "OK") {
                    _loading.value = false
                    // Removing from the back keeps the lower indexes valid: flags [T, F, T] remove
                    // index 2 and then index 0, leaving [F]. The matching notifications are only
                    // flagged here; getNonDeleteNotification then drops them, so both lists shrink
                    // by the same count.
                    for (i in checkList.size - 1 downTo 0) {
                        if (checkList[i]) {
                            notifications[i].delete = true
                            checkList.removeAt(i)
                        }
                    }
                    getNonDeleteNotification()
                    _updateData.value = "update"
                } else {
                    onApiError("Resource:${R.string.msg_calling_api_fail}")
                }
            }, {
                handleGeneralApiError(it)
            }))
    }

    fun readNotification() {
        val noti = ArrayList<String>()
        for (i in checkList.size - 1 downTo 0) {
            if (checkList[i]) {
                noti.add(notifications[i].id)
            }
        }
        _loading.value = true
        disposeBag.add(api.readNotification(commonRepository.token, 2, noti)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == "OK") {
                    _loading.value = false
                    for (i in checkList.size - 1 downTo 0) {
                        if (checkList[i]) {
                            // Marks the entries opened locally; their check flags stay set.
                            notifications[i].open = true
                        }
                    }
                    _updateData.value = "update"
                } else {
                    onApiError("Resource:${R.string.msg_calling_api_fail}")
                }
            }, {
                handleGeneralApiError(it)
            }))
    }
}
