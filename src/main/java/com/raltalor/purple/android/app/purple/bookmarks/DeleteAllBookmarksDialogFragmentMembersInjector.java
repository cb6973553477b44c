/*
 * Writes the BookmarkManager into a DeleteAllBookmarksDialogFragment field. The constructor stores
 * two providers, while the static method receives the manager directly as an argument.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.purple.ViewModelFactory;

import javax.inject.Provider;

public final class DeleteAllBookmarksDialogFragmentMembersInjector {
  private final Provider<ViewModelFactory> actionUrlHandlerRegistryProvider;
  private final Provider<BookmarkManager> bookmarkManagerProvider;

  public DeleteAllBookmarksDialogFragmentMembersInjector(
      Provider<ViewModelFactory> actionUrlHandlerRegistryProvider,
      Provider<BookmarkManager> bookmarkManagerProvider) {
    this.actionUrlHandlerRegistryProvider = actionUrlHandlerRegistryProvider;
    this.bookmarkManagerProvider = bookmarkManagerProvider;
  }

  public static void injectBookmarkManager(
      DeleteAllBookmarksDialogFragment instance, BookmarkManager bookmarkManager) {
    // Replaces any previous value without checks; the fragment calls clearAll on whatever is set
    // here.
    instance.bookmarkManager = bookmarkManager;
  }
}
