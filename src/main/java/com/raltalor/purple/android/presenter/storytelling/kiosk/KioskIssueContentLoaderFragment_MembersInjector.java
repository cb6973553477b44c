/*
 * Writes dependencies into a KioskIssueContentLoaderFragment through static methods that each
 * assign one field of the given instance directly. Those methods take already resolved values
 * rather than providers, so callers resolve them first. The constructor only keeps five providers,
 * and the fragment's target fields must stay reachable from this package for the assignments to
 * compile.
 */
package com.raltalor.purple.android.presenter.storytelling.kiosk;

import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.presenter.PresenterScope;
import com.raltalor.purple.android.presenter.storytelling.GenericViewModelFactory;
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragmentFactory;

import javax.inject.Provider;

public final class KioskIssueContentLoaderFragment_MembersInjector {
    private final Provider<StorytellingFragmentFactory> storytellingFragmentFactoryProvider;
    private final Provider<KioskManager> kioskManagerProvider;

    private final Provider<PresenterScope> presenterScopeProvider;

    private final Provider<GenericViewModelFactory<KioskIssueContentLoaderFragmentViewModel>> genericViewModelFactoryProvider;

    private final Provider<DownloadState> downloadStateProvider;

    /**
     * Keeps the providers as given; the static inject methods below take resolved values instead
     * of reading these.
     */
    public KioskIssueContentLoaderFragment_MembersInjector(Provider<StorytellingFragmentFactory> storytellingFragmentFactoryProvider, Provider<KioskManager> kioskManagerProvider, Provider<PresenterScope> presenterScopeProvider, Provider<GenericViewModelFactory<KioskIssueContentLoaderFragmentViewModel>> genericViewModelFactoryProvider, Provider<DownloadState> downloadStateProvider) {
        this.storytellingFragmentFactoryProvider = storytellingFragmentFactoryProvider;
        this.kioskManagerProvider = kioskManagerProvider;
        this.presenterScopeProvider = presenterScopeProvider;
        this.genericViewModelFactoryProvider = genericViewModelFactoryProvider;
        this.downloadStateProvider = downloadStateProvider;
    }

    /**
     * Assigns the fragment's kioskManager field; a second call overwrites the first value and null
     * is stored as is.
     */
    public static void injectKioskManager(KioskIssueContentLoaderFragment instance, KioskManager kioskManager) {
        instance.kioskManager = kioskManager;
    }

    /**
     * The DownloadState lands in the fragment's issueCleanupManager field, so fragment code reads
     * it under that field name and not under the method's name.
     */
    public static void injectKioskIssueNavigator(KioskIssueContentLoaderFragment instance, DownloadState downloadState) {
        instance.issueCleanupManager = downloadState;
    }

    /**
     * The PresenterScope is stored in the fragment's trackingService field, which is where the
     * fragment will find it.
     */
    public static void injectPresenterScope(KioskIssueContentLoaderFragment instance, PresenterScope presenterScope) {
        instance.trackingService = presenterScope;
    }

    /**
     * Assigns the factory to viewModelFactory; like the other inject methods it overwrites any
     * earlier value.
     */
    public static void injectPresenterHolder(KioskIssueContentLoaderFragment instance, GenericViewModelFactory<KioskIssueContentLoaderFragmentViewModel> viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
