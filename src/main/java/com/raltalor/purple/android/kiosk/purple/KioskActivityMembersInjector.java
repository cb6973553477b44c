/*
 * Holds providers for the action URL manager, issue storage and settings manager. Its static
 * setters write each dependency directly into a field of a KioskActivity.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.kiosk.IssueStorage;

public final class KioskActivityMembersInjector {

    private final javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider;

    private final javax.inject.Provider<IssueStorage> issueStorageProvider;

    private final javax.inject.Provider<SettingsManager> settingsManagerProvider;

    /**
     * Parameter names differ from the fields they fill: kioskConfigProvider goes to
     * issueStorageProvider and appStateProvider to settingsManagerProvider.
     */
    public KioskActivityMembersInjector(javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider, javax.inject.Provider<IssueStorage> kioskConfigProvider, javax.inject.Provider<SettingsManager> appStateProvider) {
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.issueStorageProvider = kioskConfigProvider;
        this.settingsManagerProvider = appStateProvider;
    }

    /**
     * A null instance throws NullPointerException, while a null manager is simply stored.
     */
    public static void injectActionUrlManager(KioskActivity instance, ActionUrlManager actionUrlManager) {
        instance.actionUrlManager = actionUrlManager;
    }

    /**
     * Despite its name, this sets the activity's issueStorage field.
     */
    public static void injectKioskConfig(KioskActivity instance, IssueStorage kioskConfig) {
        instance.issueStorage = kioskConfig;
    }

    /**
     * Stores the SettingsManager in the field named appState.
     */
    public static void injectAppState(KioskActivity instance, SettingsManager appState) {
        instance.appState = appState;
    }
}
