/*
 * Lists the states an issue can be in, from unavailable through downloading to current, cancelled
 * or failed.
 */
package com.raltalor.purple.android.kiosk;

public enum IssueState {
    UNAVAILABLE,
    OUTDATED,
    DOWNLOAD_QUEUED,
    DOWNLOADING,
    POST_PROCESSING,
    CURRENT,
    DOWNLOAD_CANCELLED,
    DOWNLOAD_FAILED
}
