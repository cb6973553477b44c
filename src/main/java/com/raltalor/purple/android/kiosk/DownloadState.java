package com.raltalor.purple.android.kiosk;

import android.support.v4.app.Fragment;

/**
 * The automatic deletion of old issues as the kiosk screens see it before a download: whether the user has to be told
 * about it first, the dialog that tells it, and the user's answer. {@link IssueCleanupManager} is the full manager.
 */
public interface DownloadState {

    /** Whether the info dialog about the automatic deletion is due before the next download. */
    boolean hasPending();

    /** The info dialog that is due. */
    Fragment poll();

    /** The user turned the automatic deletion on with the default settings. */
    void enableAutoDelete();

    /** The user left the automatic deletion off (the dialog isn't shown again). */
    void disableAutoDelete();
}
