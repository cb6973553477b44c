/*
 * Exposes the BookmarkManagerImpl held by its provider as a BookmarkManager. get() resolves the
 * provider, and PurpleModule.provideBookmarkManager returns the same object under the interface
 * type. No bookmark object is created here: the Application, database and tracking it is built
 * from come through the BookmarkManagerImpl provider.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManagerImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BookmarkActionFactory implements Factory {
  private final Provider<BookmarkManagerImpl> bookmarksProvider;

  public BookmarkActionFactory(Provider<BookmarkManagerImpl> bookmarksProvider) {
    this.bookmarksProvider = bookmarksProvider;
  }

  @Override
  public BookmarkManager get() {
    return provideBookmarkActions();
  }

  public static BookmarkActionFactory create(
      Provider<BookmarkManagerImpl> bookmarksProvider) {
    return new BookmarkActionFactory(bookmarksProvider);
  }

  public BookmarkManager provideBookmarkActions() {
    return provideBookmarkActions(bookmarksProvider);
  }

  public static BookmarkManager provideBookmarkActions(
      Provider<BookmarkManagerImpl> bookmarksProvider) {
    return provideBookmarkActions(bookmarksProvider.get());
  }

  /**
   * A null from the provider is rejected here with NullPointerException, since the module only
   * returns its argument.
   */
  public static BookmarkManager provideBookmarkActions(
      BookmarkManagerImpl repository) {
    return Preconditions.checkNotNull(
        PurpleModule.provideBookmarkManager(repository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
