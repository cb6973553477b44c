/*
 * Singleton function object that returns the same message each call, reporting playback blocked by
 * denied audio focus.
 */
package com.raltalor.purple.android.app.audio

internal object PlaybackNotStartedMessage : () -> String {
    override fun invoke() = "Playback not started: Audio focus request denied"
}
