/*
 * Sets dependencies directly on the fields of a ChannelArticleContentLoaderFragment. Each static
 * inject method writes one field on the given fragment and nothing else: no null check and no
 * provider lookup, so callers pass values they have already resolved. Calling a method again just
 * overwrites the earlier value. The order of the calls does not matter, because each one touches a
 * different field.
 */
package com.raltalor.purple.android.presenter.storytelling.channels;

import com.raltalor.purple.android.app.tracking.AppTracker;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.presenter.PresenterScope;
import com.raltalor.purple.android.presenter.storytelling.GenericViewModelFactory;
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragmentFactory;

import javax.inject.Provider;

public final class ChannelArticleContentLoaderFragmentViewModel_MembersInjector {
    private final Provider<PresenterScope> presenterScopeProvider;

    private final Provider<GenericViewModelFactory<ChannelArticleContentLoaderFragmentViewModel>> loaderProvider;

    private final Provider<KioskApplication> kioskApplicationProvider;

    private final Provider<KioskManager> kioskManagerProvider;

    private final Provider<AppTracker> appTrackerProvider;

    private final Provider<StorytellingFragmentFactory> storytellingFragmentFactoryProvider;

    /**
     * The parameter order differs from the field declaration order (the storytelling fragment
     * factory comes first and the loader last), so callers must follow this signature.
     */
    public ChannelArticleContentLoaderFragmentViewModel_MembersInjector(Provider<StorytellingFragmentFactory> storytellingFragmentFactoryProvider, Provider<KioskApplication> kioskApplicationProvider,
                                     Provider<KioskManager> kioskManagerProvider, Provider<PresenterScope> presenterScopeProvider,
                                     Provider<AppTracker> appTrackerProvider, Provider<GenericViewModelFactory<ChannelArticleContentLoaderFragmentViewModel>> loaderProvider) {
        this.storytellingFragmentFactoryProvider = storytellingFragmentFactoryProvider;
        this.kioskApplicationProvider = kioskApplicationProvider;
        this.kioskManagerProvider = kioskManagerProvider;
        this.presenterScopeProvider = presenterScopeProvider;
        this.appTrackerProvider = appTrackerProvider;
        this.loaderProvider = loaderProvider;
    }

    /**
     * Plain field assignment, so the fragment's field must be visible from this package. A null
     * argument is stored as is.
     */
    public static void injectKioskApplication(ChannelArticleContentLoaderFragment instance, KioskApplication kioskApplication) {
        instance.kioskApplication = kioskApplication;
    }

    public static void injectKioskManager(ChannelArticleContentLoaderFragment instance, KioskManager kioskManager) {
        instance.kioskManager = kioskManager;
    }

    /**
     * Overwrites any presenterScope already on the fragment. No scope bookkeeping happens here.
     */
    public static void injectPresenterScope(ChannelArticleContentLoaderFragment instance, PresenterScope presenterScope) {
        instance.presenterScope = presenterScope;
    }

    public static void injectAppTracker(ChannelArticleContentLoaderFragment instance, AppTracker appTracker) {
        instance.appTracker = appTracker;
    }

    /**
     * The loader type is bound to ChannelArticleContentLoaderFragmentViewModel, so the fragment
     * can only be handed a factory for that view model type.
     */
    public static void injectLoader(ChannelArticleContentLoaderFragment instance, GenericViewModelFactory<ChannelArticleContentLoaderFragmentViewModel> loader) {
        instance.loader = loader;
    }
}
