/*
 * Plays the video named by the "filePath" extra in a full-screen ExoPlayer view and lets a tap on
 * the view show or hide the system bars. The player lives only between initializePlayer and
 * releasePlayer. onResume builds it, and onPause or onStop frees it, depending on the API level.
 * Before freeing it, releasePlayer saves the window, position and play-when-ready flag, and the
 * next player built picks up from those saved values.
 */
package com.lanvitix.android.dld.ui.preview.video

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.util.Util
import com.lanvitix.android.dld.R
import com.lanvitix.android.dld.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_preview_video.*

class VideoPreviewActivity : BaseActivity() {

    // Taken from the intent extras in init and parsed into a Uri each time initializePlayer runs.
    var filePath: String? = null
    var mode: String? = null

    // Null means no player exists, which onResume treats as the signal to build one; releasePlayer
    // sets it back to null.
    var player: SimpleExoPlayer? = null
    private val BANDWIDTH_METER = DefaultBandwidthMeter()
    // These three values are written by releasePlayer and applied only when a new player is built,
    // so playback resumes at the same window and position and in the same playing or paused state.
    private var currentWindow = 0
    private var playbackPosition: Long = 0
    private var playWhenReady = true
    var userAgent = "dld40"
    // Flipped by the click listener after each toggle, so the next tap does the opposite.
    var isShowSystemUI = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_video)
        initActivity()
    }

    override fun init() {
        val b = intent.extras
        if (null != b) {
            filePath = b.getString("filePath")
            mode = b.getString("mode")
        }
    }

    override fun setObserver() {}

    override fun setViewListener() {
        // Tapping the video toggles the system bars
        videoView.setOnClickListener(View.OnClickListener {
            if (isShowSystemUI) {
                hideSystemUi()
                isShowSystemUI = false
            } else {
                showSystemUi()
                isShowSystemUI = true
            }
        })
    }

    // Restored state is applied only to a newly built player, while the media item is set and
    // prepared on every call.
    private fun initializePlayer() {
        if (player == null) {
            player = SimpleExoPlayer.Builder(this).build()
            videoView.setPlayer(player)
            player!!.setPlayWhenReady(playWhenReady)
        player!!.seekTo(currentWindow, playbackPosition)
        }

        // Runs on every call, including when the player already existed, so the item is set and
        // prepared again each time, keeping the position restored above.
        val mediaItem = MediaItem.fromUri(Uri.parse(filePath))
        player!!.setMediaItem(mediaItem, false)
        // Loads the item set above; play then starts playback once it is ready.
        player!!.prepare()
        player!!.play()
    }

    // State is read before release because the player is unusable afterwards, and nulling the
    // field lets onResume rebuild it.
    private fun releasePlayer() {
        if (player != null) {
            playbackPosition = player!!.currentPosition
            currentWindow = player!!.currentWindowIndex
            playWhenReady = player!!.playWhenReady
            player!!.release()
            player = null
        }
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
        // On API 23 and below the player is released in onPause, so every resume rebuilds it.
        // Above 23 it survives until onStop, so resuming from a mere pause keeps it, and a return
        // after onStop finds it null and builds a new one.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer()
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with the SDK_INT <= 23 branch in onResume.
        if (Util.SDK_INT <= 23) {
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        // Paired with the null check in onResume for API levels above 23.
        if (Util.SDK_INT > 23) {
            releasePlayer()
        }
    }

    // Immersive sticky mode lets a swipe bring the bars back briefly before they hide again, and
    // the layout flags stop the content from resizing when the bars appear or disappear.
    private fun hideSystemUi() {
        videoView.setSystemUiVisibility(
                PlayerView.SYSTEM_UI_FLAG_LOW_PROFILE or
                        PlayerView.SYSTEM_UI_FLAG_FULLSCREEN or
                        PlayerView.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        PlayerView.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        PlayerView.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        PlayerView.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )
    }

    private fun showSystemUi() {
        // SYSTEM_UI_FLAG_VISIBLE clears every flag set by hideSystemUi, which brings the bars back.
        videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE)
    }

}
