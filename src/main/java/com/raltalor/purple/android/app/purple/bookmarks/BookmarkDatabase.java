package com.raltalor.purple.android.app.purple.bookmarks;

import android.arch.persistence.room.RoomDatabase;

@kotlin.Metadata(
   mv = {1, 1, 13},
   d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b'\u0018\0 \u00052\u00020\u0001:\u0001\u0005B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H&\u00a8\u0006\u0006",
   d2 = {"Lcom/raltalor/purple/android/app/purple/bookmarks/BookmarkDatabase;", "Landroid/arch/persistence/room/RoomDatabase;", "()V", "bookmarkDao", "Lcom/raltalor/purple/android/app/purple/bookmarks/BookmarkDao;", "Companion", "app-purple_release"}
)
public abstract class BookmarkDatabase extends RoomDatabase {

   public static final BookmarkDatabase.Companion Companion = new BookmarkDatabase.Companion(null);

   public abstract BookmarkDao bookmarkDao();

   @kotlin.Metadata(
      mv = {1, 1, 13},
      d1 = "\0\u001a\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0010\u000e\n\u0002\b\t\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0006X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\n\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u000b\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\f\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\r\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u000e\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u000f",
      d2 = {"Lcom/raltalor/purple/android/app/purple/bookmarks/BookmarkDatabase$Companion;", "", "()V", "CURRENT_DATABASE_VERSION", "", "DATABASE_NAME", "", "DATABASE_VERSION_BYTE_STATE", "DATABASE_VERSION_INITIAL", "DATABASE_VERSION_ORMLITE", "DATABASE_VERSION_PAGE_LABEL", "DATABASE_VERSION_PRESENTER", "DATABASE_VERSION_REDESIGN", "DATABASE_VERSION_ROOM", "DATABASE_VERSION_SHARE", "app-purple_release"}
   )
   public static final class Companion {

      private Companion() {}

      public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
