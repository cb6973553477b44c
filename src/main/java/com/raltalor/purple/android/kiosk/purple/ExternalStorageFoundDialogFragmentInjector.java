/*
 * Assigns the three dependencies of ExternalStorageFoundDialogFragment straight into its public
 * fields. The fragment's getters throw an uninitialized-property exception while a field is still
 * null, so these methods must run before a dialog button is clicked, and a null argument passed
 * here leads to that same exception later.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.kiosk.IssueStorage;

import javax.inject.Provider;

public final class ExternalStorageFoundDialogFragmentInjector {
    /**
     * These providers are only kept by the constructor; the static methods below neither read nor
     * need them.
     */
    private final Provider<ActionUrlManager> actionUrlManagerProvider;

    private final Provider<IssueStorage> issueContentManagerProvider;

    private final Provider<SettingsManager> settingsManagerProvider;

    public ExternalStorageFoundDialogFragmentInjector(Provider<ActionUrlManager> actionUrlManagerProvider,
                                                      Provider<IssueStorage> issueContentManagerProvider,
                                                      Provider<SettingsManager> settingsManagerProvider) {
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.issueContentManagerProvider = issueContentManagerProvider;
        this.settingsManagerProvider = settingsManagerProvider;
    }

    public static void injectActionUrlManager(ExternalStorageFoundDialogFragment instance,
                                              ActionUrlManager actionUrlManager) {
        instance.actionUrlManager = actionUrlManager;
    }

    public static void injectIssueContentManager(ExternalStorageFoundDialogFragment instance,
                                                 IssueStorage issueContentManager) {
        // The dialog's decline button reads the root storage path from this value and saves it as
        // the default storage setting.
        instance.issueContentManager = issueContentManager;
    }

    public static void injectSettingsManager(ExternalStorageFoundDialogFragment instance,
                                             SettingsManager settingsManager) {
        instance.settingsManager = settingsManager;
    }
}
