package com.raltalor.purple.android.content;

/**
 * Signals that downloading or post-processing a {@link ContentPackage} failed.
 */
public class DownloadException extends Exception {

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
