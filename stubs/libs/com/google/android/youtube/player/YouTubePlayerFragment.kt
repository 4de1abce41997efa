// Stand-in for the YouTube Android Player API's fragment (the YouTube app isn't on this host): a
// platform Fragment whose plain black view names the cued video; initialize hands its player to
// the listener on the main thread.
@file:Suppress("DEPRECATION")

package com.google.android.youtube.player

import android.app.Fragment
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class YouTubePlayerFragment : Fragment(), YouTubePlayer.Provider {

    private var label: TextView? = null
    private var cuedVideoId: String? = null

    private val player = object : YouTubePlayer {
        override var fullscreen = false

        override fun cueVideo(videoId: String) {
            cuedVideoId = videoId
            label?.text = "YouTube: $videoId"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setBackgroundColor(Color.BLACK)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            text = "YouTube: ${cuedVideoId ?: ""}"
            label = this
        }

    /**
     * The key is ignored and setup always succeeds, while the real API can report a failure.
     */
    fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationSuccess(this, player, false) }
    }
}
