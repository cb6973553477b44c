package com.raltalor.purple.android.content;

/**
 * The state of one version of a {@link ContentPackage} on a storage path.
 */
public enum ContentPackageState {
    /** Not on the device. */
    UNAVAILABLE,
    DOWNLOAD_QUEUED,
    DOWNLOAD_IN_PROGRESS,
    DOWNLOAD_POST_PROCESSING,
    /** Downloaded, post-processed and ready to be read. */
    DOWNLOAD_COMPLETE,
    DOWNLOAD_FAILED,
    DOWNLOAD_CANCELLED,
    /** Some files are on the device, but the download did not finish. */
    INCOMPLETE
}
