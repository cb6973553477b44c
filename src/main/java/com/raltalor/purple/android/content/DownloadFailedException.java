package com.raltalor.purple.android.content;

/**
 * Signals that downloading the files of a {@link ContentPackage} failed (as opposed to its post-processing, which
 * fails with a plain {@link DownloadException}). The cause tells why: {@link java.io.FileNotFoundException}
 * (HTTP 404), {@link UnauthorizedException} (HTTP 401), {@link ForbiddenException} (HTTP 403), or any other I/O or
 * download error, or a {@link NotEnoughFreeSpaceException}.
 */
public class DownloadFailedException extends DownloadException {

    public DownloadFailedException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
