/*
 * Wraps a single NSD resolve call as a Single. Each subscription starts a new resolve of the given
 * service info. The listener then either emits the resolved info as the success value or fails the
 * Single with a ResolveFailedException that carries the info and error code.
 */
package com.raltalor.purple.android.app.purple.connect.composer.bonjour

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class ResolveServiceSource(
    private val manager: NsdManager,
    private val info: NsdServiceInfo
) : SingleOnSubscribe<NsdServiceInfo> {

    override fun subscribe(emitter: SingleEmitter<NsdServiceInfo>) {
        manager.resolveService(info, object : NsdManager.ResolveListener {
            // The platform error code goes into the exception unchanged, so subscribers can
            // inspect it.
            override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) =
                emitter.onError(
                    ComposerDiscoveryManager.PurpleDiscoveryListener.ResolveFailedException(
                        serviceInfo,
                        errorCode
                    )
                )

            override fun onServiceResolved(resolvedService: NsdServiceInfo) =
                emitter.onSuccess(resolvedService)
        })
    }
}
