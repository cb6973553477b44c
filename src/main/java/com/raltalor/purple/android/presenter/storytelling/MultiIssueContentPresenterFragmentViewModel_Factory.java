package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskManager;

import java.util.List;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class MultiIssueContentPresenterFragmentViewModel_Factory implements Factory<MultiIssueContentPresenterFragmentViewModel> {
    private final Provider<KioskManager> kioskManagerProvider;
    private final Provider<IssueStorage> issueContentManagerProvider;
    private final Provider<List<String>> issueIdsProvider;
    private final Provider<String> currentIssueIdProvider;

    public MultiIssueContentPresenterFragmentViewModel_Factory(Provider<KioskManager> kioskManagerProvider,
            Provider<IssueStorage> issueContentManagerProvider, Provider<List<String>> issueIdsProvider,
            Provider<String> currentIssueIdProvider) {
        this.kioskManagerProvider = kioskManagerProvider;
        this.issueContentManagerProvider = issueContentManagerProvider;
        this.issueIdsProvider = issueIdsProvider;
        this.currentIssueIdProvider = currentIssueIdProvider;
    }

    @Override
    public MultiIssueContentPresenterFragmentViewModel get() {
        return provideInstance(kioskManagerProvider, issueContentManagerProvider, issueIdsProvider, currentIssueIdProvider);
    }

    public static MultiIssueContentPresenterFragmentViewModel provideInstance(Provider<KioskManager> kioskManagerProvider,
            Provider<IssueStorage> issueContentManagerProvider, Provider<List<String>> issueIdsProvider,
            Provider<String> currentIssueIdProvider) {
        return new MultiIssueContentPresenterFragmentViewModel(kioskManagerProvider.get(), issueContentManagerProvider.get(),
                issueIdsProvider.get(), currentIssueIdProvider.get());
    }

    public static MultiIssueContentPresenterFragmentViewModel_Factory create(Provider<KioskManager> kioskManagerProvider,
            Provider<IssueStorage> issueContentManagerProvider, Provider<List<String>> issueIdsProvider,
            Provider<String> currentIssueIdProvider) {
        return new MultiIssueContentPresenterFragmentViewModel_Factory(kioskManagerProvider, issueContentManagerProvider,
                issueIdsProvider, currentIssueIdProvider);
    }
}
