package com.raltalor.purple.android.app.purple.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.purple.bookmarks.migration.AddCreatedDateMigration;
import com.raltalor.purple.android.app.purple.bookmarks.migration.AddSharingColumnsMigration;
import com.raltalor.purple.android.app.purple.bookmarks.migration.BookmarkStateMigration;
import com.raltalor.purple.android.app.purple.bookmarks.migration.CreateBookmarkTableMigration;
import com.raltalor.purple.android.app.purple.bookmarks.migration.MigrateToRoomMigration;
import com.raltalor.purple.android.app.purple.bookmarks.migration.RebuildBookmarksAndStatesMigration;
import com.raltalor.purple.android.app.purple.bookmarks.migration.RenamePresenterMigration;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The migrations that {@code PurpleModule.provideBookmarkDatabase} registers bring old databases to version 25. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkDatabaseMigrationTest {

    @Test
    public void ormLiteBookmarkOfVersion12ReachesTheRoomSchema() {
        File file = oldDatabase("bookmarks-12.db", 12,
                "CREATE TABLE `bookmarks` (`bookmarkId` INTEGER PRIMARY KEY AUTOINCREMENT , `issueId` VARCHAR , `issueName` VARCHAR , `title` VARCHAR , `subtitle` VARCHAR , `page` INTEGER , `page_label` VARCHAR , `note` VARCHAR , `thumbnail` VARCHAR );",
                "CREATE TABLE `states` (`stateId` INTEGER PRIMARY KEY AUTOINCREMENT , `state_name` VARCHAR NOT NULL , `state_value` VARCHAR NOT NULL , `bookmarkId` INTEGER NOT NULL REFERENCES bookmarks(bookmarkId) ON DELETE CASCADE );",
                "INSERT INTO bookmarks (bookmarkId, issueId, issueName, title, subtitle, page, page_label, note) VALUES (5, 'issue-1', 'Daily News', 'Sports', 'Match report', 4, 'iv', 'later')");

        BookmarkDatabase database = open(file.getName());
        try {
            List<BookmarkEntity> bookmarks = database.bookmarkDao().getAllBookmarks().blockingFirst();
            assertEquals(1, bookmarks.size());
            Bookmark bookmark = bookmarks.get(0);
            assertEquals(Long.valueOf(5), bookmark.getId());
            assertEquals("issue-1", bookmark.getContentId());
            assertEquals("Daily News", bookmark.getContentName());
            assertEquals("Sports", bookmark.getSection());
            assertEquals("Match report", bookmark.getTitle());
            assertEquals(4, bookmark.getPageNumber());
            assertEquals("iv", bookmark.getPageLabel());
            assertTrue(bookmark.isLegacy());
            assertEquals(false, bookmark.isSharingEnabled());
            assertEquals(25, database.getOpenHelper().getReadableDatabase().getVersion());
        } finally {
            database.close();
        }
    }

    @Test
    public void databaseWithoutBookmarkTableOfVersion11GetsTheTables() {
        File file = oldDatabase("bookmarks-11.db", 11, "CREATE TABLE `unrelated` (`id` INTEGER)");

        BookmarkDatabase database = open(file.getName());
        try {
            SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
            assertEquals(25, db.getVersion());
            assertTrue(database.bookmarkDao().getAllBookmarks().blockingFirst().isEmpty());
            BookmarkEntity bookmark = new BookmarkEntity();
            bookmark.setContentId("issue-2");
            bookmark.setPageNumber(1);
            database.bookmarkDao().insert(bookmark);
            assertEquals(Long.valueOf(1), database.bookmarkDao().countBookmarks().blockingFirst());
        } finally {
            database.close();
        }
    }

    private static File oldDatabase(String name, int version, String... statements) {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : statements) {
            old.execSQL(statement);
        }
        old.setVersion(version);
        old.close();
        return file;
    }

    /** Opens the database the way {@code PurpleModule.provideBookmarkDatabase} does. */
    private static BookmarkDatabase open(String name) {
        return Room.databaseBuilder(RuntimeEnvironment.getApplication(), BookmarkDatabase.class, name)
                .addMigrations(
                        CreateBookmarkTableMigration.INSTANCE,
                        RebuildBookmarksAndStatesMigration.INSTANCE,
                        new BookmarkStateMigration(),
                        RenamePresenterMigration.INSTANCE,
                        MigrateToRoomMigration.INSTANCE,
                        AddCreatedDateMigration.INSTANCE,
                        AddSharingColumnsMigration.INSTANCE)
                .allowMainThreadQueries()
                .build();
    }
}
