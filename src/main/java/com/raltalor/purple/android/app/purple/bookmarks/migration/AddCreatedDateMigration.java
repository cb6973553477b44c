/*
 * Moves the bookmarks table from schema 23 to 24. It adds a nullable created timestamp and a
 * legacy flag, marks every existing row as legacy, and moves values between title and section for
 * the two content presenters. It then fills created from the thumbnail files on disk.
 */
package com.raltalor.purple.android.app.purple.bookmarks.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;
import android.database.Cursor;

import java.io.File;

import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

public final class AddCreatedDateMigration extends Migration {
    public static final AddCreatedDateMigration INSTANCE = new AddCreatedDateMigration();

    private AddCreatedDateMigration() {
        super(23, 24);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE bookmarks ADD COLUMN created INTEGER;");
        db.execSQL("ALTER TABLE bookmarks ADD COLUMN legacy INTEGER NOT NULL DEFAULT 0;");
        db.execSQL("UPDATE bookmarks SET `legacy` = '1';");
        // Title must take the old section before the next statement overwrites section. Swapped,
        // both title and section would end up holding content_name.
        db.execSQL("UPDATE bookmarks SET `title` = `section` WHERE `presenter` = 'ChannelContentPresenter';");
        db.execSQL("UPDATE bookmarks SET `section` = `content_name` WHERE `presenter` = 'ChannelContentPresenter';");
        // Kiosk rows only get section replaced, and their title stays as it was.
        db.execSQL("UPDATE bookmarks SET `section` = `content_name` WHERE `presenter` = 'KioskContentPresenter';");
        // The modification time of each bookmark's thumbnail file becomes its creation date.
        Cursor cursor = db.query("SELECT * FROM bookmarks;");
        Throwable cause = null;
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                int thumbnailPathIndex = cursor.getColumnIndexOrThrow("thumbnail_path");
                String thumbnailPath;
                if (cursor.isNull(thumbnailPathIndex)) {
                    thumbnailPath = null;
                } else {
                    thumbnailPath = cursor.getString(thumbnailPathIndex);
                }
                // Null, empty and whitespace-only paths are skipped, so those rows keep created as
                // NULL. The same holds for rows whose thumbnail file no longer exists.
                if (thumbnailPath != null && !StringsKt.isBlank(thumbnailPath)) {
                    File file = new File(thumbnailPath);
                    if (file.exists()) {
                        // lastModified is in milliseconds since the epoch, so a file last written
                        // 1000 seconds after the epoch gives created = 1000000.
                        db.execSQL("UPDATE bookmarks SET `created` = " + file.lastModified() + " WHERE `id` = " + id + ";");
                    }
                }
            }
        } catch (Throwable t) {
            cause = t;
            throw t;
        } finally {
            CloseableKt.closeFinally(cursor, cause);
        }
    }
}
