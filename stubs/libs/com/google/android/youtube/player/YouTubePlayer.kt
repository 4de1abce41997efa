// Stand-in for the YouTube Android Player API's player and its setup results (the YouTube app
// isn't on this host).
package com.google.android.youtube.player

interface YouTubePlayer {
    var fullscreen: Boolean

    fun cueVideo(videoId: String)

    interface Provider

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider, player: YouTubePlayer, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider, youTubeInitializationResult: YouTubeInitializationResult)
    }
}

enum class YouTubeInitializationResult { SUCCESS, SERVICE_MISSING }
