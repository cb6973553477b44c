/*
 * Builds, on invoke, the log text for a failed discovery stop, giving the service type and error
 * code.
 */
package com.raltalor.purple.android.app.purple.connect.composer.bonjour

internal class StopDiscoveryFailedLogMessage(
    private val serviceType: String,
    private val errorCode: Int
) : () -> String {

    override fun invoke(): String {
        return "onStopDiscoveryFailed -> $serviceType code: $errorCode"
    }
}
