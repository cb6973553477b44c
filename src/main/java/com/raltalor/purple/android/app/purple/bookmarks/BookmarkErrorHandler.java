/*
 * Logs a failed bookmark action through the bookmarks fragment's logger; the one shared instance
 * is meant to serve as an RxJava error consumer.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function0;

final class BookmarkErrorHandler<T> implements Consumer<T> {

  public static final BookmarkErrorHandler INSTANCE = new BookmarkErrorHandler();

  @Override
  public void accept(T t) {
    // Input must be a Throwable; any other object fails this cast with a ClassCastException.
    logError((Throwable) t);
  }

  public final void logError(final Throwable throwable) {
    BookmarksFragment.Companion.getLogger().error(throwable, new Function0() {
      @Override
      public final Object invoke() {
        return message();
      }

      public final String message() {
        return "Error during bookmark action: " + throwable.getMessage();
      }
    });
  }
}
