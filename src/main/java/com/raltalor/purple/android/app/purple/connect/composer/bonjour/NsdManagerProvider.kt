/*
 * Hands out the system network service discovery manager, looked up through the application
 * context each time it is invoked.
 */
package com.raltalor.purple.android.app.purple.connect.composer.bonjour

import android.app.Application
import android.content.Context
import android.net.nsd.NsdManager

internal class NsdManagerProvider(private val application: Application) :
    () -> NsdManager {
    override fun invoke(): NsdManager {
        return getNsdManager()
    }

    /**
     * The cast throws if the lookup returns null or an object of another type.
     */
    private fun getNsdManager(): NsdManager =
        application.getSystemService(Context.NSD_SERVICE) as NsdManager
}
