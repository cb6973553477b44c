package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.kiosk.DownloadState;

public final class IssueCleanupInfoDialogFragmentMembersInjector {

    private final javax.a.a_2<ActionUrlManager> actionUrlManagerProvider;

    private final javax.a.a_2<KioskAppConfig> kioskConfigurationManagerProvider;

    private final javax.a.a_2<SettingsManager> settingsManagerProvider;

    private final javax.a.a_2<DownloadState> issueCleanupManagerProvider;

    public IssueCleanupInfoDialogFragmentMembersInjector(javax.a.a_2<ActionUrlManager> actionUrlManagerProvider, javax.a.a_2<KioskAppConfig> kioskConfigurationManagerProvider, javax.a.a_2<SettingsManager> settingsManagerProvider, javax.a.a_2<DownloadState> issueCleanupManagerProvider) {
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.kioskConfigurationManagerProvider = kioskConfigurationManagerProvider;
        this.settingsManagerProvider = settingsManagerProvider;
        this.issueCleanupManagerProvider = issueCleanupManagerProvider;
    }

    public static void setActionUrlManager(IssueCleanupInfoDialogFragment issueCleanupInfoDialogFragment, ActionUrlManager actionUrlManager) {
        issueCleanupInfoDialogFragment.actionUrlManager = actionUrlManager;
    }

    public static void setKioskConfigurationManager(IssueCleanupInfoDialogFragment issueCleanupInfoDialogFragment, KioskAppConfig kioskAppConfig) {
        issueCleanupInfoDialogFragment.kioskConfigurationManager = kioskAppConfig;
    }

    public static void setSettingsManager(IssueCleanupInfoDialogFragment issueCleanupInfoDialogFragment, SettingsManager settingsManager) {
        issueCleanupInfoDialogFragment.settingsManager = settingsManager;
    }

    public static void setIssueCleanupManager(IssueCleanupInfoDialogFragment issueCleanupInfoDialogFragment, DownloadState downloadState) {
        issueCleanupInfoDialogFragment.issueCleanupManager = downloadState;
    }
}
