/*
 * Builds, on invoke, the log text saying discovery stopped for the given service type.
 */
package com.raltalor.purple.android.app.purple.connect.composer.bonjour

internal class DiscoveryStoppedLogMessage(private val serviceType: String) : () -> String {
    override fun invoke(): String {
        return "onDiscoveryStopped -> $serviceType"
    }
}
