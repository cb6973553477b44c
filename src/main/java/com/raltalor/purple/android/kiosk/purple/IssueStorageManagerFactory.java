package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class IssueStorageManagerFactory implements Factory<PurpleIssueCleanupManager> {
  private final Provider<Application> applicationProvider;

  private final Provider<IssueStorage> issueStorageProvider;

  private final Provider<KioskAppConfig> kioskAppConfigProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<BookmarkManager> bookmarkManagerProvider;

  private final Provider<KioskManager> kioskManagerProvider;

  public IssueStorageManagerFactory(Provider<Application> applicationProvider, Provider<IssueStorage> issueStorageProvider, Provider<KioskAppConfig> kioskAppConfigProvider, Provider<SettingsManager> settingsManagerProvider, Provider<BookmarkManager> bookmarkManagerProvider, Provider<KioskManager> kioskManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.issueStorageProvider = issueStorageProvider;
    this.kioskAppConfigProvider = kioskAppConfigProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.bookmarkManagerProvider = bookmarkManagerProvider;
    this.kioskManagerProvider = kioskManagerProvider;
  }

  @Override
  public PurpleIssueCleanupManager get() {
    return provideInstance(applicationProvider, issueStorageProvider, kioskAppConfigProvider, settingsManagerProvider, bookmarkManagerProvider, kioskManagerProvider);
  }

  public static PurpleIssueCleanupManager provideInstance(Provider<Application> applicationProvider, Provider<IssueStorage> issueStorageProvider, Provider<KioskAppConfig> kioskAppConfigProvider, Provider<SettingsManager> settingsManagerProvider, Provider<BookmarkManager> bookmarkManagerProvider, Provider<KioskManager> kioskManagerProvider) {
    return newIssueStorageManager(applicationProvider.get(), issueStorageProvider.get(), kioskAppConfigProvider.get(), settingsManagerProvider.get(), bookmarkManagerProvider.get(), kioskManagerProvider.get());
  }

  public static IssueStorageManagerFactory create(Provider<Application> applicationProvider, Provider<IssueStorage> issueStorageProvider, Provider<KioskAppConfig> kioskAppConfigProvider, Provider<SettingsManager> settingsManagerProvider, Provider<BookmarkManager> bookmarkManagerProvider, Provider<KioskManager> kioskManagerProvider) {
    return new IssueStorageManagerFactory(applicationProvider, issueStorageProvider, kioskAppConfigProvider, settingsManagerProvider, bookmarkManagerProvider, kioskManagerProvider);
  }

  public static PurpleIssueCleanupManager newIssueStorageManager(Application application, IssueStorage issueStorage, KioskAppConfig kioskAppConfig, SettingsManager settingsManager, BookmarkManager bookmarkManager, KioskManager kioskManager) {
    return new PurpleIssueCleanupManager(application, issueStorage, kioskAppConfig, settingsManager, bookmarkManager, kioskManager);
  }
}
