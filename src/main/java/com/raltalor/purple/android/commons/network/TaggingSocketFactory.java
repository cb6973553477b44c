package com.raltalor.purple.android.commons.network;

import android.net.TrafficStats;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.SocketFactory;

/**
 * SocketFactory implementation to tag all sockets created with this factory using a Purple specific tag.
 */
public final class TaggingSocketFactory extends SocketFactory {

    public static final Companion Companion = new Companion();

    /**
     * the tag to used for all sockets created with this factory
     */
    public static final int PURPLE_SOCKET_TAG = 10;

    /**
     * the socket factory to proxy all calls to
     */
    private final SocketFactory delegate;

    /**
     * Initializes a new instance
     *
     * @param delegate the socket factory to proxy all calls to
     */
    public TaggingSocketFactory(final SocketFactory delegate) {
        // The delegate creates every socket; each createSocket overload then passes the result
        // through tagSocket before returning it.
        this.delegate = delegate;
    }

    /**
     * Initializes a new instance which proxies all calls to the default socket factory.
     */
    public TaggingSocketFactory() {
        this(SocketFactory.getDefault());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public Socket createSocket() throws IOException {
        // The socket is still unconnected here, so it is tagged before any traffic flows. The
        // other overloads tag sockets the delegate has already connected.
        final Socket socket = delegate.createSocket();
        return tagSocket(socket);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public Socket createSocket(final String host, final int port) throws IOException {
        final Socket socket = delegate.createSocket(host, port);
        return tagSocket(socket);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort)
            throws IOException {
        final Socket socket = delegate.createSocket(host, port, localHost, localPort);
        return tagSocket(socket);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        final Socket socket = delegate.createSocket(host, port);
        return tagSocket(socket);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress,
            final int localPort) throws IOException {
        final Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        return tagSocket(socket);
    }

    @NonNull
    private Socket tagSocket(@NonNull final Socket socket) throws SocketException {
        // tagSocket applies the calling thread's current stats tag, so the thread tag must be set
        // first. The thread tag is not cleared afterwards, so it stays at PURPLE_SOCKET_TAG for
        // that thread.
        TrafficStats.setThreadStatsTag(PURPLE_SOCKET_TAG);
        TrafficStats.tagSocket(socket);

        return socket;
    }

    public static final class Companion {

        private Companion() {
        }
    }

}
