/*
 * Builds, on invoke, the log text for a failed resolve, including the error.
 */
package com.raltalor.purple.android.app.purple.connect.composer.bonjour

internal class ResolveFailedLogMessage(private val error: Throwable) : () -> String {
    override fun invoke(): String {
        return "onResolveFailed: $error"
    }
}
