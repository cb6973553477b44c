/*
 * Exposes KioskPromoModule.provideContentProvider as a Dagger Factory: each get() takes an
 * IssueStorage from its provider and asks the module for a new FileStore.
 */
package com.raltalor.purple.android.kiosk.purple.promo;

import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.storytellingengine.android.resources.FileStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KioskPromoModuleProvideContentProviderFactory implements Factory<FileStore> {
  private final KioskPromoModule module;

  private final Provider<IssueStorage> issueContentManagerProvider;

  public KioskPromoModuleProvideContentProviderFactory(
      KioskPromoModule module, Provider<IssueStorage> issueContentManagerProvider) {
    this.module = module;
    this.issueContentManagerProvider = issueContentManagerProvider;
  }

  @Override
  public FileStore get() {
    return provideInstance(module, issueContentManagerProvider);
  }

  public static FileStore provideInstance(
      KioskPromoModule module, Provider<IssueStorage> issueContentManagerProvider) {
    return provideContentProvider(module, issueContentManagerProvider.get());
  }

  public static FileStore provideContentProvider(
      KioskPromoModule instance, IssueStorage issueContentManager) {
    // A null from the module becomes a NullPointerException with this message instead of a null
    // dependency.
    return Preconditions.checkNotNull(
        instance.provideContentProvider(issueContentManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
