package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.kiosk.KioskManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class IssuePagerFragmentViewModelFactory implements Factory<IssuePagerFragmentViewModel> {
    private final Provider<IssuePagerConfiguration> issuePagerConfigurationProvider;
    private final Provider<PresenterMode> presenterModeProvider;
    private final Provider<KioskManager> kioskManagerProvider;
    private final Provider<BookmarkManager> bookmarkManagerProvider;

    public IssuePagerFragmentViewModelFactory(Provider<IssuePagerConfiguration> issuePagerConfigurationProvider, Provider<PresenterMode> presenterModeProvider,
            Provider<KioskManager> kioskManagerProvider, Provider<BookmarkManager> bookmarkManagerProvider) {
        this.issuePagerConfigurationProvider = issuePagerConfigurationProvider;
        this.presenterModeProvider = presenterModeProvider;
        this.kioskManagerProvider = kioskManagerProvider;
        this.bookmarkManagerProvider = bookmarkManagerProvider;
    }

    @Override
    public IssuePagerFragmentViewModel get() {
        return provideInstance(issuePagerConfigurationProvider, presenterModeProvider, kioskManagerProvider, bookmarkManagerProvider);
    }

    public static IssuePagerFragmentViewModel provideInstance(Provider<IssuePagerConfiguration> issuePagerConfigurationProvider, Provider<PresenterMode> presenterModeProvider,
            Provider<KioskManager> kioskManagerProvider, Provider<BookmarkManager> bookmarkManagerProvider) {
        return new IssuePagerFragmentViewModel(issuePagerConfigurationProvider.get(), presenterModeProvider.get(), kioskManagerProvider.get(), bookmarkManagerProvider.get());
    }

    public static IssuePagerFragmentViewModelFactory create(Provider<IssuePagerConfiguration> issuePagerConfigurationProvider, Provider<PresenterMode> presenterModeProvider,
            Provider<KioskManager> kioskManagerProvider, Provider<BookmarkManager> bookmarkManagerProvider) {
        return new IssuePagerFragmentViewModelFactory(issuePagerConfigurationProvider, presenterModeProvider, kioskManagerProvider, bookmarkManagerProvider);
    }
}
