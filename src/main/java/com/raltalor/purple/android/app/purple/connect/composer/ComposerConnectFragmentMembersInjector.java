/*
 * Holds providers for a tracking manager, a view-model factory and a metadata manager, and offers
 * a static helper that writes a metadata manager straight into a ComposerConnectFragment. The
 * constructor only stores the providers and never calls them. The helper is static and takes the
 * value directly, so it works without an instance of this class.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import com.raltalor.purple.android.app.purple.ViewModelFactory;

public final class ComposerConnectFragmentMembersInjector {
    private final javax.inject.Provider<com.raltalor.purple.android.app.tracking.TrackingManager> trackingProvider;
    private final javax.inject.Provider<ViewModelFactory> actionUrlHandlerRegistryProvider;
    private final javax.inject.Provider<com.raltalor.purple.android.app.metadata.MetadataManager> metadataManagerProvider;
    public ComposerConnectFragmentMembersInjector(javax.inject.Provider<com.raltalor.purple.android.app.tracking.TrackingManager> trackingProvider, javax.inject.Provider<ViewModelFactory> actionUrlHandlerRegistryProvider, javax.inject.Provider<com.raltalor.purple.android.app.metadata.MetadataManager> metadataManagerProvider) {
        this.trackingProvider = trackingProvider;
        this.actionUrlHandlerRegistryProvider = actionUrlHandlerRegistryProvider;
        this.metadataManagerProvider = metadataManagerProvider;
    }

    /**
     * Assigns the fragment's field directly, which needs that field to be visible from this
     * package. The value is stored as given with no null check, so passing null leaves the
     * fragment with no metadata manager.
     */
    public static void injectField(ComposerConnectFragment fragment,
                                   com.raltalor.purple.android.app.metadata.MetadataManager metadataManager) {
        fragment.metadataManager = metadataManager;
    }
}
