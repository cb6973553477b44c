package com.raltalor.purple.android.app.audio

import io.reactivex.Observable

/**
 * Plays one audio stream in the background for web content (see [MediaJavaScriptInterface]) and reports its
 * status and progress. Implemented by [DefaultBackgroundAudioService], reached through its [Binder].
 */
interface BackgroundAudioService {

    /** Starts playing the audio at [url], shown as [displayName] in the notification. */
    fun startAudio(displayName: String, url: String)

    fun pauseAudio()

    fun resumeAudio()

    /** Stops playing and rewinds to the start. */
    fun stopAudio()

    /** Seeks to [time] milliseconds. */
    fun seekTo(time: Long)

    /** The current status, then every change of it. */
    fun statusUpdates(): Observable<Status>

    /** The playback position, repeated while subscribed. */
    fun progressUpdates(): Observable<Progress>

    /** The binder a bound client gets from the service. */
    interface Binder {
        fun getService(): BackgroundAudioService
    }

    /**
     * The playback status as handed to the page: what plays ([title], [url]), the [state] (one of
     * DefaultBackgroundAudioService's PLAYBACK_STATE_* names) and the [error] of a failed playback.
     */
    data class Status(
        val title: String? = null,
        val url: String? = null,
        val state: String = "NONE",
        val error: PlaybackError? = null
    )

    /** The playback position and the duration in milliseconds; the duration is -1 while unknown. */
    data class Progress(
        val position: Long = 0L,
        val duration: Long = -1L
    )

    /** Why a playback failed: the player's error [type] and the cause's [message]. */
    data class PlaybackError(
        val type: Int,
        val message: String
    )
}
