// Stand-in for LightCompressor's listener (not served here): what VideoCompressor reports for the
// video at each index. onProgress comes from the worker thread, the others on the main thread.
package com.abedelazizshe.lightcompressorlibrary

interface CompressionListener {
    fun onStart(index: Int)
    fun onProgress(index: Int, percent: Float)
    fun onSuccess(index: Int, size: Long, path: String?)
    fun onFailure(index: Int, failureMessage: String)
    fun onCancelled(index: Int)
}
