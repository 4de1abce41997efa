/*
 * Relays LightCompressor callbacks for a video being compressed on AddComplainActivity. Start
 * shows a progress overlay and clears its text. Progress writes the percentage. Success hides the
 * overlay and hands the compressed file to the activity and its view model. Failure and cancel
 * hide the overlay and the video container, and only failure shows a toast.
 */
package com.lanvitix.android.dld.ui.complain.add

import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.abedelazizshe.lightcompressorlibrary.CompressionListener
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.common.widget.FrameLayoutDisable
import com.lanvitix.android.dld.common.widget.MyNoHLTextView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ResizeVideoListener(private val activity: AddComplainActivity) : CompressionListener {

    override fun onProgress(index: Int, percent: Float) {
        // Updates are posted to the main dispatcher in the activity's lifecycleScope, so they stop
        // once the activity is destroyed. The percent is formatted to two decimals, so 37.456 is
        // shown as 37.46.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            activity.findViewById<MyNoHLTextView>(R.id.txt_progress).text =
                "กำลังย่อไฟล์ ${String.format("%.2f", percent)}%"
        }
    }

    override fun onStart(index: Int) {
        activity.findViewById<FrameLayoutDisable>(R.id.llProgressText).visibility = View.VISIBLE
        activity.findViewById<MyNoHLTextView>(R.id.txt_progress).text = ""
    }

    override fun onSuccess(index: Int, size: Long, path: String?) {
        activity.findViewById<FrameLayoutDisable>(R.id.llProgressText).visibility = View.GONE
        activity.findViewById<MyNoHLTextView>(R.id.txt_progress).text = ""
        // The path must be non-null here. It is wrapped as a file Uri for the activity.
        val realVideoUri = Uri.fromFile(File(path!!))
        // The flag is set to false before checkFileSize reads it, and the Uri is passed as an
        // argument because videoUriPath is only assigned after the check.
        activity.addComplainViewModel.isFirstResized = false
        activity.checkFileSize(realVideoUri, activity.addComplainViewModel.isFirstResized)
        activity.addComplainViewModel.videoUriPath = realVideoUri
    }

    override fun onFailure(index: Int, failureMessage: String) {
        activity.findViewById<FrameLayoutDisable>(R.id.llProgressText).visibility = View.GONE
        // compression failed, hide video container
        activity.hideVideo()
        Toast.makeText(activity, failureMessage, Toast.LENGTH_SHORT).show()
    }

    override fun onCancelled(index: Int) {
        // compression cancelled, hide video container
        activity.findViewById<FrameLayoutDisable>(R.id.llProgressText).visibility = View.GONE
        // Unlike failure, cancelling shows no message and leaves the progress text as it was.
        activity.hideVideo()
    }
}
