/*
 * Builds, on invocation, the log text for a jump-to-element uri; a null uri prints as null.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.net.Uri

internal class JumpToElementUrlMessage(private val uri: Uri?) : () -> String {
    override fun invoke(): String {
        return "jump to element url: $uri"
    }
}
