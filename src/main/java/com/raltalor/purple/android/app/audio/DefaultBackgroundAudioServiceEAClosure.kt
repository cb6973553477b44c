/*
 * Captures playWhenReady and playbackState, and formats them into a descriptive string only when
 * invoked.
 */
package com.raltalor.purple.android.app.audio

internal class DefaultBackgroundAudioServiceEAClosure(
    private val playWhenReady: Boolean,
    private val playbackState: Int
) : () -> String {

    override fun invoke(): String {
        return "onPlayerStateChanged{playWhenReady=$playWhenReady, playbackState=$playbackState}"
    }
}
