package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManagerImpl;
import com.raltalor.purple.android.app.tracking.TrackingManager;

import dagger.a.d;
import dagger.a.g;

public final class BookmarkRepositoryFactory implements d {
  private final javax.a.a_2<Application> applicationProvider;

  private final javax.a.a_2<BookmarkDatabase> databaseProvider;

  private final javax.a.a_2<TrackingManager> trackerProvider;

  public BookmarkRepositoryFactory(javax.a.a_2<Application> applicationProvider,
      javax.a.a_2<BookmarkDatabase> databaseProvider,
      javax.a.a_2<TrackingManager> trackerProvider) {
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

  public static BookmarkManagerImpl provideInstance(javax.a.a_2<Application> applicationProvider,
      javax.a.a_2<BookmarkDatabase> databaseProvider,
      javax.a.a_2<TrackingManager> trackerProvider) {
    return provideBookmarkRepository(applicationProvider.get(), databaseProvider.get(), trackerProvider.get());
  }

  public static BookmarkRepositoryFactory create(javax.a.a_2<Application> applicationProvider,
      javax.a.a_2<BookmarkDatabase> databaseProvider,
      javax.a.a_2<TrackingManager> trackerProvider) {
    return new BookmarkRepositoryFactory(applicationProvider, databaseProvider, trackerProvider);
  }

  public static BookmarkManagerImpl provideBookmarkRepository(Application application,
      BookmarkDatabase database, TrackingManager tracker) {
    return g.a(PurpleModule.provideBookmarkRepository(application, database, tracker), "Cannot return null from a non-@Nullable @Provides method");
  }
}
