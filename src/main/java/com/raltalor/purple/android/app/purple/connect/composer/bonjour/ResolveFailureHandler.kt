/*
 * Turns a resolve error into an empty Flowable and logs a warning, so the failure yields no items
 * instead of an error.
 */
package com.raltalor.purple.android.app.purple.connect.composer.bonjour

import io.reactivex.Flowable
import io.reactivex.functions.Function

internal object ResolveFailureHandler : Function<Throwable, Flowable<ResolvedServiceInfo>> {

    override fun apply(error: Throwable) =
        error.handleResolveError() as Flowable<ResolvedServiceInfo>

    /**
     * The warning is logged as soon as the empty Flowable is built, not when it is subscribed to.
     */
    private fun Throwable.handleResolveError() = Flowable.empty<ResolvedServiceInfo>().apply {
        ComposerDiscoveryManager.logger.run { warn(ResolveFailedLogMessage(this@handleResolveError)) }
    }
}
