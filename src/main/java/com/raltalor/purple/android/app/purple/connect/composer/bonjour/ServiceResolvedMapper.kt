package com.raltalor.purple.android.app.purple.connect.composer.bonjour

import android.net.nsd.NsdServiceInfo
import io.reactivex.functions.Function

internal class ServiceResolvedMapper(private val info: NsdServiceInfo) :
    Function<NsdServiceInfo, ResolvedServiceInfo> {

    // The resolved info is paired with the service name of the originally found service
    override fun apply(resolvedService: NsdServiceInfo) = resolvedService.run {
        // The resolved info supplies everything except the name, which comes from the
        // constructor's info.
        ResolvedServiceInfo.create(
            this,
            info.serviceName
        )
    }
}
