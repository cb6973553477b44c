/*
 * Builds, on invocation, the log text for a screenshot that could not be created, reporting its
 * width and height.
 */
package com.raltalor.purple.android.presenter.storytelling

internal class ScreenshotSizeMessage(private val width: Int, private val height: Int) : () -> String {
    override fun invoke(): String {
        return "Could not create screenshot, width: $width height: $height"
    }
}
