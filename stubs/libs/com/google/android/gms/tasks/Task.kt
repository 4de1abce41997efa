// Stand-in for Google Play services' Task (Play services don't run here): an already finished
// task holding either a result or the exception it failed with.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult?)
}

class Task<TResult>(private val result: TResult?, private val exception: Exception?) {

    /** Throws the failure as exceptionType when it is one, else as an IllegalStateException. */
    fun <X : Throwable> getResult(exceptionType: Class<X>): TResult? {
        if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception)!!
        // Play services throw RuntimeExecutionException here instead.
        if (exception != null) throw IllegalStateException(exception)
        return result
    }

    /** Called on the main thread, as Play services do, and only when the task succeeded. */
    fun addOnSuccessListener(listener: OnSuccessListener<TResult>): Task<TResult> {
        if (exception == null) Handler(Looper.getMainLooper()).post { listener.onSuccess(result) }
        return this
    }
}
