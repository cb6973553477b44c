/*
 * Holds a possibly null ExoPlayer error and builds its message only when invoked.
 */
package com.raltalor.purple.android.app.audio

import com.google.android.exoplayer2.ExoPlaybackException

internal class DefaultBackgroundAudioServiceEAClosure2(
    private val playerError: ExoPlaybackException?
) : () -> String {

    override fun invoke(): String {
        // A null error prints as the literal text null.
        return "onPlayerError -> $playerError"
    }
}
