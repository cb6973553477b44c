/*
 * Builds, on invoke, the log text reporting a lost service, with its info in brackets.
 */
package com.raltalor.purple.android.app.purple.connect.composer.bonjour

import android.net.nsd.NsdServiceInfo

internal class ServiceLostLogMessage(private val info: NsdServiceInfo) : () -> String {
    override fun invoke(): String {
        return "onServiceLost[serviceInfo=$info]"
    }
}
