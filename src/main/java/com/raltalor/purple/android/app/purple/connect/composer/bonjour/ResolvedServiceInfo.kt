package com.raltalor.purple.android.app.purple.connect.composer.bonjour

import android.net.nsd.NsdServiceInfo

/**
 * A Purple Composer instance found on the local network and resolved to the address its HTTP server
 * listens on. [name] is the service name it announced, [host] and [port] where `kiosk.xml` is served.
 */
data class ResolvedServiceInfo(
    val name: String,
    val host: String,
    val port: Int
) {

    companion object {

        /** Pairs the resolved [info] (address and port) with the [serviceName] the service was found under. */
        @JvmStatic
        fun create(info: NsdServiceInfo, serviceName: String): ResolvedServiceInfo {
            val address = info.host ?: throw IllegalArgumentException("Service $serviceName has no host")
            return ResolvedServiceInfo(serviceName, address.hostAddress ?: address.hostName, info.port)
        }
    }
}
