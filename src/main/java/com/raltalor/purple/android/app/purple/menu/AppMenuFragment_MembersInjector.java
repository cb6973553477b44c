package com.raltalor.purple.android.app.purple.menu;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.PurpleAppBaseFragmentInjector;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppMenuFragment_MembersInjector implements MembersInjector<AppMenuFragment> {

    private final Provider<TrackingManager> trackingManagerProvider;
    private final Provider<ViewModelFactory> viewModelFactoryProvider;
    private final Provider<ResourceManager> statusHandlerProvider;
    private final Provider<ActionUrlManager> actionUrlManagerProvider;

    public AppMenuFragment_MembersInjector(Provider<TrackingManager> trackingManagerProvider,
            Provider<ViewModelFactory> viewModelFactoryProvider, Provider<ResourceManager> statusHandlerProvider,
            Provider<ActionUrlManager> actionUrlManagerProvider) {
        this.trackingManagerProvider = trackingManagerProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.statusHandlerProvider = statusHandlerProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
    }

    public static MembersInjector<AppMenuFragment> create(Provider<TrackingManager> trackingManagerProvider,
            Provider<ViewModelFactory> viewModelFactoryProvider, Provider<ResourceManager> statusHandlerProvider,
            Provider<ActionUrlManager> actionUrlManagerProvider) {
        return new AppMenuFragment_MembersInjector(trackingManagerProvider, viewModelFactoryProvider,
                statusHandlerProvider, actionUrlManagerProvider);
    }

    @Override
    public void injectMembers(AppMenuFragment instance) {
        PurpleAppBaseFragmentInjector.injectTrackingManager(instance, trackingManagerProvider.get());
        PurpleAppBaseFragmentInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
        injectStatusHandler(instance, statusHandlerProvider.get());
        injectActionUrlManager(instance, actionUrlManagerProvider.get());
    }

    /** The app resources (the fragment's appResourcesManager: header images and the menu's files). */
    public static void injectStatusHandler(AppMenuFragment instance, ResourceManager statusHandler) {
        instance.appResourcesManager = statusHandler;
    }

    public static void injectActionUrlManager(AppMenuFragment instance, ActionUrlManager actionUrlManager) {
        instance.actionUrlManager = actionUrlManager;
    }
}
