/*
 * Builds, on invoke, the log text for a failed discovery start, giving the service type and error
 * code.
 */
package com.raltalor.purple.android.app.purple.connect.composer.bonjour

internal class StartDiscoveryFailedLogMessage(
    private val serviceType: String,
    private val errorCode: Int
) : () -> String {
    override fun invoke(): String {
        return "onStartDiscoveryFailed -> $serviceType code: $errorCode"
    }
}
