/*
 * Dagger Factory that turns the Application from its provider into a BookmarkDatabase through
 * PurpleModule.provideBookmarkDatabase. Each get() asks the provider again and calls the module
 * method again, with no caching at this level.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BookmarkDatabaseFactory implements Factory {
  private final javax.inject.Provider<Application> applicationProvider;

  public BookmarkDatabaseFactory(javax.inject.Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public BookmarkDatabase provide() {
    return provideInstance(applicationProvider);
  }

  public static BookmarkDatabase provideInstance(javax.inject.Provider<Application> applicationProvider) {
    return provideBookmarkDatabase(applicationProvider.get());
  }

  public static BookmarkDatabaseFactory create(javax.inject.Provider<Application> applicationProvider) {
    return new BookmarkDatabaseFactory(applicationProvider);
  }

  public static BookmarkDatabase provideBookmarkDatabase(Application application) {
    // A null result from the module fails fast here with a NullPointerException carrying this
    // message, so null is never injected.
    return Preconditions.checkNotNull(PurpleModule.provideBookmarkDatabase(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
