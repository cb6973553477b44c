package com.raltalor.purple.android.app.purple.bookmarks.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

/**
 * Creates the ORMLite-era tables {@code bookmarks} and {@code states} for a database from before bookmarks were
 * kept in it, in the shape that {@link RebuildBookmarksAndStatesMigration} (12 → 20) reads.
 */
public final class CreateBookmarkTableMigration extends Migration {
    public static final CreateBookmarkTableMigration INSTANCE = new CreateBookmarkTableMigration();

    private CreateBookmarkTableMigration() {
        super(11, 12);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`bookmarkId` INTEGER PRIMARY KEY AUTOINCREMENT , `issueId` VARCHAR , `issueName` VARCHAR , `title` VARCHAR , `subtitle` VARCHAR , `page` INTEGER , `page_label` VARCHAR , `note` VARCHAR , `thumbnail` VARCHAR );");
        db.execSQL("CREATE TABLE IF NOT EXISTS `states` (`stateId` INTEGER PRIMARY KEY AUTOINCREMENT , `state_name` VARCHAR NOT NULL , `state_value` VARCHAR NOT NULL , `bookmarkId` INTEGER NOT NULL REFERENCES bookmarks(bookmarkId) ON DELETE CASCADE );");
    }
}
