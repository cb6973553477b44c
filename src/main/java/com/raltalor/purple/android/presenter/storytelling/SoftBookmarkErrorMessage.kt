/*
 * Builds, on invocation, the log text for a soft bookmark that failed to deserialize, adding the
 * IOException message.
 */
package com.raltalor.purple.android.presenter.storytelling

import java.io.IOException

internal class SoftBookmarkErrorMessage(private val exception: IOException) : () -> String {
    override fun invoke(): String {
        return "Could not deserialize soft-bookmark: ${exception.message}"
    }
}
