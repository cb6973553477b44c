/*
 * Builds, on invocation, the log text for a storytelling state restore that failed, adding the
 * IOException message.
 */
package com.raltalor.purple.android.presenter.storytelling

import java.io.IOException

internal class StateRestoreErrorMessage(private val exception: IOException) : () -> String {
    override fun invoke(): String {
        return "Error restoring storytelling state: ${exception.message}"
    }
}
