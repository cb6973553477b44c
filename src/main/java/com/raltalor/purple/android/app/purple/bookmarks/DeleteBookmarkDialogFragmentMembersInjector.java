/*
 * Assigns the BookmarkManager to a DeleteBookmarkDialogFragment; the field is package-private, so
 * this class in the same package can write it. The constructor only keeps two providers.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.purple.ViewModelFactory;

import javax.inject.Provider;

public final class DeleteBookmarkDialogFragmentMembersInjector {
  private final Provider<ViewModelFactory> actionUrlHandlerRegistryProvider;
  private final Provider<BookmarkManager> bookmarkManagerProvider;

  public DeleteBookmarkDialogFragmentMembersInjector(
      Provider<ViewModelFactory> actionUrlHandlerRegistryProvider,
      Provider<BookmarkManager> bookmarkManagerProvider) {
    this.actionUrlHandlerRegistryProvider = actionUrlHandlerRegistryProvider;
    this.bookmarkManagerProvider = bookmarkManagerProvider;
  }

  public static void injectBookmarkManager(
      DeleteBookmarkDialogFragment instance, BookmarkManager bookmarkManager) {
    // No null check: a null manager fails only when the delete runs, and that failure goes through
    // the dialog's error handler.
    instance.bookmarkManager = bookmarkManager;
  }
}
