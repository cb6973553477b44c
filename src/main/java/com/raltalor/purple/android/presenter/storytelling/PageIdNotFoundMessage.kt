/*
 * Builds, on invocation, the log text for a page jump whose page id was not found; a null id
 * prints as null.
 */
package com.raltalor.purple.android.presenter.storytelling

internal class PageIdNotFoundMessage(private val id: String?) : () -> String {
    override fun invoke(): String {
        return "Cannot jump to page: page with id $id not found"
    }
}
