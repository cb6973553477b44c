/*
 * Builds the log text for a jump url with an unknown page, reading the shared reference only when
 * invoked so it shows the current value.
 */
package com.raltalor.purple.android.presenter.storytelling

import java.util.concurrent.atomic.AtomicReference

internal class UnknownPageJumpUrlMessage(private val url: AtomicReference<String?>) : () -> String {
    override fun invoke(): String {
        return "Unknown page for jump to element url: ${url.get()}"
    }
}
