/*
 * Dagger factory that builds a BookmarksViewModel from one BookmarkManager and one KioskManager
 * each time get is called. create wraps the providers, and newInstance performs the construction,
 * so both paths share it.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.kiosk.KioskManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookmarksViewModelFactory
    implements Factory<BookmarksViewModel> {
  private final Provider<BookmarkManager> bookmarkManagerProvider;
  private final Provider<KioskManager> kioskManagerProvider;

  public BookmarksViewModelFactory(
      Provider<BookmarkManager> bookmarkManagerProvider,
      Provider<KioskManager> kioskManagerProvider) {
    this.bookmarkManagerProvider = bookmarkManagerProvider;
    this.kioskManagerProvider = kioskManagerProvider;
  }

  @Override
  public BookmarksViewModel get() {
    return newInstance(bookmarkManagerProvider, kioskManagerProvider);
  }

  public static BookmarksViewModelFactory create(
      Provider<BookmarkManager> bookmarkManagerProvider,
      Provider<KioskManager> kioskManagerProvider) {
    return new BookmarksViewModelFactory(bookmarkManagerProvider, kioskManagerProvider);
  }

  public static BookmarksViewModel newInstance(
      Provider<BookmarkManager> bookmarkManagerProvider,
      Provider<KioskManager> kioskManagerProvider) {
    // Each call asks both providers again, so whether instances are shared depends on their
    // bindings, not on this factory.
    return new BookmarksViewModel(bookmarkManagerProvider.get(), kioskManagerProvider.get());
  }
}
