/*
 * Assigns a TrackingManager straight into an InstallReceiver's tracker field through a static
 * helper; each instance holds a TrackingManager provider given at construction.
 */
package com.raltalor.purple.android.app.purple.tracking;

import com.raltalor.purple.android.app.tracking.TrackingManager;

/**
 * Injects the {@link TrackingManager} into {@link InstallReceiver}.
 */
public final class InstallReceiverMembersInjector {

    private final javax.inject.Provider<TrackingManager> trackerProvider;

    public InstallReceiverMembersInjector(javax.inject.Provider<TrackingManager> trackerProvider) {
        this.trackerProvider = trackerProvider;
    }

    /**
     * Writes the field as given, null included.
     */
    public static void injectTracker(InstallReceiver instance, TrackingManager tracker) {
        instance.tracker = tracker;
    }
}
