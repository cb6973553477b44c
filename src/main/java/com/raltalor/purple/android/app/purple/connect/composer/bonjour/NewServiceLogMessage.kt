/*
 * Builds, on invoke, the log text announcing a newly found resolved service.
 */
package com.raltalor.purple.android.app.purple.connect.composer.bonjour

internal class NewServiceLogMessage(private val service: ResolvedServiceInfo) : () -> String {
    override fun invoke(): String {
        return "New service found: $service"
    }
}
