/*
 * Stand-in for the Purple Composer desktop tool's preview link (the maker's own tool, not available): on the local
 * network the Composer announces itself with DNS-SD (Bonjour) and serves the issue it edits over HTTP, `kiosk.xml`
 * (the catalog with that one issue) and the issue content (`content.pkar`, or the catalog's content URL).
 *
 * This stand-in serves a folder the same way through the backend stand-in (KioskBackendServer: GET kiosk.xml builds
 * the catalog from the folder's kiosk.xml, any other path serves that file) on 127.0.0.1, and registers the service
 * with Android's NsdManager under the Composer's service type, its name and the server's port. Under Robolectric the
 * NSD shadow records the registration and the discovery listeners; a test hands serviceInfo() to them as NSD would.
 */
package com.raltalor.purple.composer;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

public final class ComposerStandIn {

    /** The DNS-SD service type the Composer announces (the app discovers the same type). */
    public static final String SERVICE_TYPE = "_purplecomposer._tcp.";

    private final String name;
    private final KioskBackendServer server;
    private NsdManager nsdManager;
    private NsdManager.RegistrationListener registration;
    private boolean registered;

    /**
     * @param name   the service name the Composer shows up under (the app lists it by this name)
     * @param folder the folder with kiosk.xml and the issue content
     */
    public ComposerStandIn(String name, File folder) {
        this.name = name;
        this.server = new KioskBackendServer(folder);
    }

    /** Starts the HTTP server on loopback and registers the service with NSD. */
    public synchronized ComposerStandIn start(Context context) throws IOException {
        server.start();
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        registration = new NsdManager.RegistrationListener() {
            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                setRegistered(true);
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                setRegistered(false);
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                setRegistered(false);
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }
        };
        nsdManager.registerService(serviceInfo(), NsdManager.PROTOCOL_DNS_SD, registration);
        return this;
    }

    /** Unregisters the service and stops the server. */
    public synchronized void stop() {
        if (nsdManager != null && registration != null) {
            nsdManager.unregisterService(registration);
            registration = null;
        }
        server.stop();
    }

    /** The service as it is announced and resolved: name, type, loopback address and the server's port. */
    public NsdServiceInfo serviceInfo() {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(SERVICE_TYPE);
        info.setHost(InetAddress.getLoopbackAddress());
        info.setPort(port());
        return info;
    }

    /** The service as discovery first reports it, before it is resolved (no address yet). */
    public NsdServiceInfo foundServiceInfo() {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(SERVICE_TYPE);
        return info;
    }

    public int port() {
        return Integer.parseInt(server.url().replaceAll("^http://[^:]+:(\\d+)/$", "$1"));
    }

    public String url() {
        return server.url();
    }

    /** The path and query of each request served so far. */
    public java.util.List<String> getRequests() {
        return server.getRequests();
    }

    public synchronized boolean isRegistered() {
        return registered;
    }

    private synchronized void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
