package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;

import dagger.a.d;
import dagger.a.g;

public final class BookmarkDatabaseFactory implements d {
  private final javax.a.a_2<Application> applicationProvider;

  public BookmarkDatabaseFactory(javax.a.a_2<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public BookmarkDatabase provide() {
    return provideInstance(applicationProvider);
  }

  public static BookmarkDatabase provideInstance(javax.a.a_2<Application> applicationProvider) {
    return provideBookmarkDatabase(applicationProvider.get());
  }

  public static BookmarkDatabaseFactory create(javax.a.a_2<Application> applicationProvider) {
    return new BookmarkDatabaseFactory(applicationProvider);
  }

  public static BookmarkDatabase provideBookmarkDatabase(Application application) {
    return g.a(PurpleModule.provideBookmarkDatabase(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
