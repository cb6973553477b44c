/*
 * Builds, on invoke, the log text announcing an updated resolved service.
 */
package com.raltalor.purple.android.app.purple.connect.composer.bonjour

internal class UpdatedServiceLogMessage(private val service: ResolvedServiceInfo) :
    () -> String {
    override fun invoke(): String {
        return "Updated service found: $service"
    }
}
