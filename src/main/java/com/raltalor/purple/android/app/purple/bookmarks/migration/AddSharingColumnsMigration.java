/*
 * Moves bookmarks from schema 24 to 25 by appending five sharing columns, leaving existing data
 * untouched.
 */
package com.raltalor.purple.android.app.purple.bookmarks.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public final class AddSharingColumnsMigration extends Migration {
    public static final AddSharingColumnsMigration INSTANCE = new AddSharingColumnsMigration();

    private AddSharingColumnsMigration() {
        super(24, 25);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE bookmarks ADD COLUMN pageId TEXT;");
        db.execSQL("ALTER TABLE bookmarks ADD COLUMN pageAlias TEXT;");
        // The TEXT columns start as NULL on existing rows. sharingEnabled is NOT NULL, so it needs
        // a default, and every old row reads 0.
        db.execSQL("ALTER TABLE bookmarks ADD COLUMN sharingEnabled INTEGER NOT NULL DEFAULT 0;");
        db.execSQL("ALTER TABLE bookmarks ADD COLUMN sharingText TEXT;");
        db.execSQL("ALTER TABLE bookmarks ADD COLUMN sharingUrl TEXT;");
    }
}
