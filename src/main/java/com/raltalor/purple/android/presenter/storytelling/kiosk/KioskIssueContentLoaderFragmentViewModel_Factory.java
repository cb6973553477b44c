/*
 * Builds KioskIssueContentLoaderFragmentViewModel instances from nine providers that the factory
 * holds. get() delegates to createViewModel, which passes the stored providers to the static
 * provideViewModel. provideViewModel calls get() on each provider in parameter order and hands the
 * results straight to the view model constructor. The static create only wraps the same nine
 * providers in a new factory, so nothing is resolved until get() or createViewModel runs. This
 * class keeps no view model between calls.
 */
package com.raltalor.purple.android.presenter.storytelling.kiosk;

import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.commons.d.FileCache;
import com.raltalor.purple.android.commons.view.webview.ContentBundleLoader;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.presenter.PresenterScope;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements the raw Factory type, so get() is typed to return Object and callers have to cast the
 * result to the view model.
 */
public final class KioskIssueContentLoaderFragmentViewModel_Factory implements Factory {
    private final Provider<KioskManager> kioskManagerProvider;

    private final Provider<ContentBundleLoader> webViewProvider;

    private final Provider<IssueStorage> kioskIssueProvider;

    private final Provider<FileCache> contentLoaderProvider;

    private final Provider<AppComponent> appComponentProvider;

    private final Provider<PresenterScope> presenterScopeProvider;

    /**
     * The three String providers share one type, so only their position in the constructor, create
     * and provideViewModel tells title, subtitle and message apart; swapping them still compiles.
     */
    private final Provider<String> titleProvider;

    private final Provider<String> subtitleProvider;

    private final Provider<String> messageProvider;

    /**
     * Every call builds a new view model through createViewModel and resolves all nine providers
     * again.
     */
    @Override
    public Object get() {
        return createViewModel();
    }

    public KioskIssueContentLoaderFragmentViewModel_Factory(Provider<KioskManager> kioskManagerProvider, Provider<ContentBundleLoader> webViewProvider, Provider<IssueStorage> kioskIssueProvider, Provider<FileCache> contentLoaderProvider, Provider<AppComponent> appComponentProvider, Provider<PresenterScope> presenterScopeProvider, Provider<String> titleProvider, Provider<String> subtitleProvider, Provider<String> messageProvider) {
        this.kioskManagerProvider = kioskManagerProvider;
        this.webViewProvider = webViewProvider;
        this.kioskIssueProvider = kioskIssueProvider;
        this.contentLoaderProvider = contentLoaderProvider;
        this.appComponentProvider = appComponentProvider;
        this.presenterScopeProvider = presenterScopeProvider;
        this.titleProvider = titleProvider;
        this.subtitleProvider = subtitleProvider;
        this.messageProvider = messageProvider;
    }

    public KioskIssueContentLoaderFragmentViewModel createViewModel() {
        return provideViewModel(this.kioskManagerProvider, this.webViewProvider, this.kioskIssueProvider, this.contentLoaderProvider, this.appComponentProvider, this.presenterScopeProvider, this.titleProvider, this.subtitleProvider, this.messageProvider);
    }

    /**
     * Each provider is asked once per call, at call time, so the view model receives whatever the
     * providers return at that moment.
     */
    public static KioskIssueContentLoaderFragmentViewModel provideViewModel(Provider<KioskManager> kioskManagerProvider, Provider<ContentBundleLoader> webViewProvider, Provider<IssueStorage> kioskIssueProvider, Provider<FileCache> contentLoaderProvider, Provider<AppComponent> appComponentProvider, Provider<PresenterScope> presenterScopeProvider, Provider<String> titleProvider, Provider<String> subtitleProvider, Provider<String> messageProvider) {
        return new KioskIssueContentLoaderFragmentViewModel(kioskManagerProvider.get(), webViewProvider.get(), kioskIssueProvider.get(), contentLoaderProvider.get(), appComponentProvider.get(), presenterScopeProvider.get(), titleProvider.get(), subtitleProvider.get(), messageProvider.get());
    }

    /**
     * Static entry point that only stores the providers; no provider is called here.
     */
    public static KioskIssueContentLoaderFragmentViewModel_Factory create(Provider<KioskManager> kioskManagerProvider, Provider<ContentBundleLoader> webViewProvider, Provider<IssueStorage> kioskIssueProvider, Provider<FileCache> contentLoaderProvider, Provider<AppComponent> appComponentProvider, Provider<PresenterScope> presenterScopeProvider, Provider<String> titleProvider, Provider<String> subtitleProvider, Provider<String> messageProvider) {
        return new KioskIssueContentLoaderFragmentViewModel_Factory(kioskManagerProvider, webViewProvider, kioskIssueProvider, contentLoaderProvider, appComponentProvider, presenterScopeProvider, titleProvider, subtitleProvider, messageProvider);
    }
}
