/*
 * Moves bookmarks and states from schema 12 straight to 20. Each table is renamed aside, created
 * again with new column names, and refilled with its rows. Bookmarks are rebuilt first because the
 * new states table references bookmarks(id). The old tables remain as bookmarks_old and
 * states_old.
 */
package com.raltalor.purple.android.app.purple.bookmarks.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;
import android.database.SQLException;

public final class RebuildBookmarksAndStatesMigration extends Migration {
    public static final RebuildBookmarksAndStatesMigration INSTANCE = new RebuildBookmarksAndStatesMigration();

    private RebuildBookmarksAndStatesMigration() {
        super(12, 20);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        // Foreign keys stay off while both tables are rebuilt and are switched back on in any case.
        try {
            db.execSQL("PRAGMA foreign_keys=OFF;");
            db.execSQL("ALTER TABLE bookmarks RENAME TO bookmarks_old;");
            db.execSQL("CREATE TABLE `bookmarks` (`content_id` VARCHAR , `content_name` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `note` VARCHAR , `page` INTEGER , `page_label` VARCHAR , `presenter` VARCHAR , `section` VARCHAR , `thumbnail_path` VARCHAR , `title` VARCHAR );");
            // Columns map by position: bookmarkId to id, issueId to content_id, issueName to
            // content_name, title to section, subtitle to title, and thumbnail to thumbnail_path.
            // Presenter is not filled.
            db.execSQL("INSERT INTO bookmarks(`id`, `content_id`, `content_name`, `section`, `title`, `page`, `page_label`, `note`, `thumbnail_path`) SELECT `bookmarkId`, `issueId`, `issueName`, `title`, `subtitle`, `page`, `page_label`, `note`, `thumbnail` FROM bookmarks_old;");
            db.execSQL("ALTER TABLE states RENAME TO states_old;");
            db.execSQL("CREATE TABLE `states` (`bookmark_id` bookmark_id INTEGER NOT NULL REFERENCES bookmarks(id) ON DELETE CASCADE , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `state_name` VARCHAR NOT NULL , `state_value` VARCHAR NOT NULL );");
            // Both ids are copied unchanged, so each state's bookmark_id still points at its own
            // bookmark, and the cascade delete applies to migrated rows.
            db.execSQL("INSERT INTO states(`id`, `state_name`, `state_value`, `bookmark_id`) SELECT `stateId`, `state_name`, `state_value`, `bookmarkId` FROM states_old;");
        } catch (SQLException e) {
            // Failures reach the caller as an unchecked RuntimeException that wraps the SQL error.
            throw new RuntimeException(e);
        } finally {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
}
