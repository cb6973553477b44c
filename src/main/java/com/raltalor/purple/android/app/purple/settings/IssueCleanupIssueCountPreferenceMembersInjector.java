/*
 * Fills two fields of IssueCleanupIssueCountPreference from static methods, one for the settings
 * data store and one for the application; the constructor just keeps both providers.
 */
package com.raltalor.purple.android.app.purple.settings;

import com.raltalor.purple.android.kiosk.KioskApplication;

import javax.inject.Provider;

public final class IssueCleanupIssueCountPreferenceMembersInjector {
   private final Provider<SettingsManagerDataStore> issueCleanupManagerProvider;
   private final Provider<KioskApplication> kioskIssueTrackerProvider;

   public IssueCleanupIssueCountPreferenceMembersInjector(Provider<SettingsManagerDataStore> issueCleanupManagerProvider, Provider<KioskApplication> kioskIssueTrackerProvider) {
      this.issueCleanupManagerProvider = issueCleanupManagerProvider;
      this.kioskIssueTrackerProvider = kioskIssueTrackerProvider;
   }

   /**
    * The parameter is named issueCleanupManager, but it lands in the settingsManagerDataStore
    * field and replaces any earlier value.
    */
   public static void injectIssueCleanupManager(IssueCleanupIssueCountPreference instance, SettingsManagerDataStore issueCleanupManager) {
      instance.settingsManagerDataStore = issueCleanupManager;
   }

   /**
    * The KioskApplication passed as kioskIssueTracker is stored in the kioskContext field,
    * replacing any earlier value.
    */
   public static void injectKioskIssueTracker(IssueCleanupIssueCountPreference instance, KioskApplication kioskIssueTracker) {
      instance.kioskContext = kioskIssueTracker;
   }
}
