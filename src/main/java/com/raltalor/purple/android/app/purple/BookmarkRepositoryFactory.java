/*
 * Dagger Factory for BookmarkManagerImpl, which needs the Application, a BookmarkDatabase and the
 * TrackingManager. provide() resolves all three providers, in that order, on each call and hands
 * them to PurpleModule.provideBookmarkManagerImpl. Whether the database is shared between calls
 * depends on how its provider is scoped, not on this class. create() and the static methods offer
 * the same path to callers that hold only providers or ready instances.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManagerImpl;
import com.raltalor.purple.android.app.tracking.TrackingManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BookmarkRepositoryFactory implements Factory {
  private final javax.inject.Provider<Application> applicationProvider;

  /**
   * Held as a provider, not an instance, so the database is only obtained when a
   * BookmarkManagerImpl is actually requested.
   */
  private final javax.inject.Provider<BookmarkDatabase> databaseProvider;

  private final javax.inject.Provider<TrackingManager> trackerProvider;

  public BookmarkRepositoryFactory(javax.inject.Provider<Application> applicationProvider,
      javax.inject.Provider<BookmarkDatabase> databaseProvider,
      javax.inject.Provider<TrackingManager> trackerProvider) {
    this.applicationProvider = applicationProvider;
    this.databaseProvider = databaseProvider;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public BookmarkManagerImpl provide() {
    return provideInstance(applicationProvider, databaseProvider, trackerProvider);
  }

  public static BookmarkManagerImpl provideInstance(javax.inject.Provider<Application> applicationProvider,
      javax.inject.Provider<BookmarkDatabase> databaseProvider,
      javax.inject.Provider<TrackingManager> trackerProvider) {
    return provideBookmarkRepository(applicationProvider.get(), databaseProvider.get(), trackerProvider.get());
  }

  public static BookmarkRepositoryFactory create(javax.inject.Provider<Application> applicationProvider,
      javax.inject.Provider<BookmarkDatabase> databaseProvider,
      javax.inject.Provider<TrackingManager> trackerProvider) {
    return new BookmarkRepositoryFactory(applicationProvider, databaseProvider, trackerProvider);
  }

  public static BookmarkManagerImpl provideBookmarkRepository(Application application,
      BookmarkDatabase database, TrackingManager tracker) {
    // Throws a NullPointerException with this message if the module returns null, so consumers
    // never receive a null manager.
    return Preconditions.checkNotNull(PurpleModule.provideBookmarkManagerImpl(application, database, tracker), "Cannot return null from a non-@Nullable @Provides method");
  }
}
