package com.raltalor.purple.android.app.purple.connect.composer.bonjour

import android.app.Application
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Single
import mu.KLogging

/**
 * Finds the Purple Composer instances on the local network with Android's network service discovery
 * (DNS-SD / Bonjour) and reports them as [DiscoveryEvent]s: a service that appears is resolved to its
 * address and reported as ADD (UPDATE when it is resolved again unchanged), a service that goes away as
 * REMOVE. Discovery runs while [discoveryEvents] has subscribers.
 */
class ComposerDiscoveryManager(application: Application) {

    companion object : KLogging() {

        /** The DNS-SD service type the Composer announces its preview server under. */
        const val SERVICE_TYPE = "_purplecomposer._tcp."
    }

    private val nsdManager: NsdManager by lazy(NsdManagerProvider(application))

    /** Resolved services by the name they were found under, to report what a lost service was. */
    private val knownServices = LinkedHashMap<String, ResolvedServiceInfo>()

    val discoveryEvents: Flowable<DiscoveryEvent> by lazy {
        Flowable.create<NsdEvent>({ emitter -> startDiscovery(emitter) }, BackpressureStrategy.BUFFER)
            // NsdManager resolves one service at a time: resolve the found services one after another.
            .concatMap { event -> toDiscoveryEvents(event) }
            .share()
    }

    private fun startDiscovery(emitter: FlowableEmitter<NsdEvent>) {
        val listener = PurpleDiscoveryListener(emitter)
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, listener)
        emitter.setCancellable {
            try {
                nsdManager.stopServiceDiscovery(listener)
            } catch (e: IllegalArgumentException) {
                logger.warn { "Discovery was not running: ${e.message}" }
            }
        }
    }

    private fun toDiscoveryEvents(event: NsdEvent): Flowable<DiscoveryEvent> {
        return if (event.found) {
            logger.debug(ResolveServiceLogMessage(event.info))
            Single.create(ResolveServiceSource(nsdManager, event.info))
                .map(ServiceResolvedMapper(event.info))
                .toFlowable()
                .onErrorResumeNext(ResolveFailureHandler)
                .concatMap { resolved -> Flowable.fromIterable(onResolved(resolved)) }
        } else {
            Flowable.fromIterable(onLost(event.info.serviceName))
        }
    }

    private fun onResolved(service: ResolvedServiceInfo): List<DiscoveryEvent> = synchronized(knownServices) {
        val previous = knownServices.put(service.name, service)
        when (previous) {
            null -> {
                logger.info(NewServiceLogMessage(service))
                listOf(DiscoveryEvent(DiscoveryEvent.Type.ADD, service))
            }
            service -> {
                logger.debug(UpdatedServiceLogMessage(service))
                listOf(DiscoveryEvent(DiscoveryEvent.Type.UPDATE, service))
            }
            else -> {
                // Same name, new address: the old entry goes away.
                logger.info(UpdatedServiceLogMessage(service))
                listOf(
                    DiscoveryEvent(DiscoveryEvent.Type.REMOVE, previous),
                    DiscoveryEvent(DiscoveryEvent.Type.ADD, service)
                )
            }
        }
    }

    private fun onLost(serviceName: String): List<DiscoveryEvent> = synchronized(knownServices) {
        val previous = knownServices.remove(serviceName)
        if (previous == null) emptyList() else listOf(DiscoveryEvent(DiscoveryEvent.Type.REMOVE, previous))
    }

    /** A service that appeared ([found]) or went away on the network, as NSD reports it. */
    internal class NsdEvent(val found: Boolean, val info: NsdServiceInfo)

    class DiscoveryEvent(val type: Type, val serviceInfo: ResolvedServiceInfo) {

        enum class Type { ADD, UPDATE, REMOVE }

        override fun toString(): String = "DiscoveryEvent($type, $serviceInfo)"
    }

    /** Hands what NSD finds to the discovery stream; a failed start ends the stream with an error. */
    internal class PurpleDiscoveryListener(private val emitter: FlowableEmitter<NsdEvent>) :
        NsdManager.DiscoveryListener {

        class ResolveFailedException(val serviceInfo: NsdServiceInfo, val errorCode: Int) :
            Exception("Could not resolve $serviceInfo (error $errorCode)")

        class StartDiscoveryFailedException(val serviceType: String, val errorCode: Int) :
            Exception("Could not start discovery of $serviceType (error $errorCode)")

        override fun onDiscoveryStarted(serviceType: String) {
            logger.debug { "onDiscoveryStarted -> $serviceType" }
        }

        override fun onServiceFound(serviceInfo: NsdServiceInfo) {
            logger.debug(ServiceFoundLogMessage(serviceInfo))
            emitter.onNext(NsdEvent(true, serviceInfo))
        }

        override fun onServiceLost(serviceInfo: NsdServiceInfo) {
            logger.debug(ServiceLostLogMessage(serviceInfo))
            emitter.onNext(NsdEvent(false, serviceInfo))
        }

        override fun onDiscoveryStopped(serviceType: String) {
            logger.debug(DiscoveryStoppedLogMessage(serviceType))
        }

        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
            logger.warn(StartDiscoveryFailedLogMessage(serviceType, errorCode))
            emitter.tryOnError(StartDiscoveryFailedException(serviceType, errorCode))
        }

        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
            logger.warn(StopDiscoveryFailedLogMessage(serviceType, errorCode))
        }
    }
}
