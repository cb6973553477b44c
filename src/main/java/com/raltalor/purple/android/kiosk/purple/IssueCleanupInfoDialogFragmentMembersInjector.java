/*
 * Copies dependencies into the public fields of IssueCleanupInfoDialogFragment. Each static inject
 * method assigns one given value to one field, with no null check. If a field stays null, the
 * fragment's getter for it throws an uninitialized-property exception when a dialog button or
 * onCreateDialog reads it. The constructor only stores four providers, one per field.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.kiosk.DownloadState;

public final class IssueCleanupInfoDialogFragmentMembersInjector {

    private final javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider;

    private final javax.inject.Provider<KioskAppConfig> kioskConfigurationManagerProvider;

    private final javax.inject.Provider<SettingsManager> settingsManagerProvider;

    private final javax.inject.Provider<DownloadState> issueCleanupManagerProvider;

    /**
     * The providers are kept as given; nothing is fetched from them here.
     */
    public IssueCleanupInfoDialogFragmentMembersInjector(javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider, javax.inject.Provider<KioskAppConfig> kioskConfigurationManagerProvider, javax.inject.Provider<SettingsManager> settingsManagerProvider, javax.inject.Provider<DownloadState> issueCleanupManagerProvider) {
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.kioskConfigurationManagerProvider = kioskConfigurationManagerProvider;
        this.settingsManagerProvider = settingsManagerProvider;
        this.issueCleanupManagerProvider = issueCleanupManagerProvider;
    }

    public static void injectActionUrlManager(IssueCleanupInfoDialogFragment issueCleanupInfoDialogFragment, ActionUrlManager actionUrlManager) {
        issueCleanupInfoDialogFragment.actionUrlManager = actionUrlManager;
    }

    /**
     * Fills kioskConfigurationManager, which onCreateDialog reads for the max-count argument of
     * the message, so it must be set before the dialog is built.
     */
    public static void injectKioskAppConfig(IssueCleanupInfoDialogFragment issueCleanupInfoDialogFragment, KioskAppConfig kioskAppConfig) {
        issueCleanupInfoDialogFragment.kioskConfigurationManager = kioskAppConfig;
    }

    public static void injectAppSettings(IssueCleanupInfoDialogFragment issueCleanupInfoDialogFragment, SettingsManager settingsManager) {
        issueCleanupInfoDialogFragment.settingsManager = settingsManager;
    }

    /**
     * Fills issueCleanupManager, the field whose getter all three dialog buttons call.
     */
    public static void injectKioskStorageHelper(IssueCleanupInfoDialogFragment issueCleanupInfoDialogFragment, DownloadState downloadState) {
        issueCleanupInfoDialogFragment.issueCleanupManager = downloadState;
    }
}
