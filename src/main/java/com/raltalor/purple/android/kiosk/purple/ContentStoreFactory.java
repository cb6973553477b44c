/*
 * Yields the application's ContentManager. On each get the KioskApplication is taken from the
 * provider, and PurpleKioskModule.provideContentStore returns the manager from getContentManager,
 * which is then null-checked.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContentStoreFactory implements Factory {
  private final Provider<KioskApplication> contentStoreProvider;

  public ContentStoreFactory(Provider<KioskApplication> contentStoreProvider) {
    this.contentStoreProvider = contentStoreProvider;
  }

  @Override
  public ContentManager get() {
    return provideInstance(contentStoreProvider);
  }

  public static ContentManager provideInstance(Provider<KioskApplication> contentStoreProvider) {
    return provideContentStore(contentStoreProvider.get());
  }

  public static ContentStoreFactory create(Provider<KioskApplication> contentStoreProvider) {
    return new ContentStoreFactory(contentStoreProvider);
  }

  public static ContentManager provideContentStore(KioskApplication app) {
    // The manager belongs to the application, so callers receive that object rather than a copy; a
    // null stops here with a NullPointerException and this message.
    return Preconditions.checkNotNull(PurpleKioskModule.provideContentStore(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
