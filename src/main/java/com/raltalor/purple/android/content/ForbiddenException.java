package com.raltalor.purple.android.content;

import java.io.IOException;

/**
 * Signals that the server refused a content file to the authenticated user (HTTP 403).
 */
public class ForbiddenException extends IOException {

    public ForbiddenException(String message) {
        super(message);
    }
}
