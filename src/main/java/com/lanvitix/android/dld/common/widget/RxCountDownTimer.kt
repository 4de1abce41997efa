package com.lanvitix.android.dld.common.widget

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Count-down on the main thread: onTick once per unit with the units left, until total units have
 * passed, then onFinish. cancel() stops it without onFinish.
 */
abstract class RxCountDownTimer(private val total: Long, private val unit: TimeUnit) {

    private var disposable: Disposable? = null

    abstract fun onTick(tickValue: Long)

    abstract fun onFinish()

    fun start() {
        // Restarting cancels the running count first, so two never tick at once.
        cancel()
        // The first tick comes one unit after start. For total 3 the ticks are 2, 1 and 0, then
        // onFinish. A total of 0 goes straight to onFinish.
        disposable = Observable.interval(1, unit)
            .take(total)
            .map { total - it - 1 }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onTick(it) }, { it.printStackTrace() }, { onFinish() })
    }

    fun cancel() {
        disposable?.dispose()
        disposable = null
    }
}
