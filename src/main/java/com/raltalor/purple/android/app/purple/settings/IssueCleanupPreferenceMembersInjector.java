/*
 * Fills the settingsManagerDataStore and kioskContext fields of IssueCleanupPreference from static
 * methods; the constructor keeps both providers.
 */
package com.raltalor.purple.android.app.purple.settings;

import com.raltalor.purple.android.kiosk.KioskApplication;

import javax.inject.Provider;

public final class IssueCleanupPreferenceMembersInjector {
   private final Provider<SettingsManagerDataStore> issueCleanupManagerProvider;
   private final Provider<KioskApplication> kioskIssueTrackerProvider;

   public IssueCleanupPreferenceMembersInjector(Provider<SettingsManagerDataStore> issueCleanupManagerProvider, Provider<KioskApplication> kioskIssueTrackerProvider) {
      this.issueCleanupManagerProvider = issueCleanupManagerProvider;
      this.kioskIssueTrackerProvider = kioskIssueTrackerProvider;
   }

   /**
    * Despite the issueCleanupManager parameter name, the value is written to
    * settingsManagerDataStore, with no null check.
    */
   public static void injectIssueCleanupManager(IssueCleanupPreference instance, SettingsManagerDataStore issueCleanupManager) {
      instance.settingsManagerDataStore = issueCleanupManager;
   }

   /**
    * The application object arrives as kioskIssueTracker and is stored in kioskContext.
    */
   public static void injectKioskIssueTracker(IssueCleanupPreference instance, KioskApplication kioskIssueTracker) {
      instance.kioskContext = kioskIssueTracker;
   }
}
