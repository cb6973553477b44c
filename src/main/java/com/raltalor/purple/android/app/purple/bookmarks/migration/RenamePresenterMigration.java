/*
 * Moves bookmarks from schema 21 to 22 by mapping two old presenter names onto new ones. Other
 * presenter values are left alone.
 */
package com.raltalor.purple.android.app.purple.bookmarks.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public final class RenamePresenterMigration extends Migration {
    public static final RenamePresenterMigration INSTANCE = new RenamePresenterMigration();

    private RenamePresenterMigration() {
        super(21, 22);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        db.execSQL("UPDATE bookmarks SET presenter = 'ChannelContentPresenter' WHERE presenter = 'ChannelPresenter'");
        // Running these updates again changes nothing, since the old names no longer match any
        // row.
        db.execSQL("UPDATE bookmarks SET presenter = 'KioskContentPresenter' WHERE presenter = 'StorytellingPresenter'");
    }
}
