/*
 * Builds, on invocation, the log text reporting that no activity handles a share intent.
 */
package com.raltalor.purple.android.presenter.storytelling

internal object NoShareActivityMessage : () -> String {
    override fun invoke(): String {
        return "No activity to handle the share intent"
    }
}
