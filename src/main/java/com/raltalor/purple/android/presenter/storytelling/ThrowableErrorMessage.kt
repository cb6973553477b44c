/*
 * Builds generic error log text from any Throwable, giving "Error: null" when the Throwable has no
 * message.
 */
package com.raltalor.purple.android.presenter.storytelling

internal class ThrowableErrorMessage(private val exception: Throwable) : () -> String {
    override fun invoke(): String {
        return "Error: ${exception.message}"
    }
}
