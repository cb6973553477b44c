package com.raltalor.purple.android.commons.exception;

import java.io.IOException;

/**
 * A request that needs the network was made while the device is offline.
 */
public class NoConnectionException extends IOException {

    public NoConnectionException() {
        super("No network connection");
    }

    public NoConnectionException(String message) {
        super(message);
    }
}
