/*
 * Builds, on invocation, the log text for a page jump whose index matched no page; index 7 gives
 * "page with index 7 not found".
 */
package com.raltalor.purple.android.presenter.storytelling

internal class PageIndexNotFoundMessage(private val index: Int) : () -> String {
    override fun invoke(): String {
        return "Cannot jump to page: page with index $index not found"
    }
}
