package com.raltalor.purple.android.content;

import java.io.IOException;

/**
 * Signals that the server refused a content file because the request was not authenticated (HTTP 401).
 */
public class UnauthorizedException extends IOException {

    public UnauthorizedException(String message) {
        super(message);
    }
}
