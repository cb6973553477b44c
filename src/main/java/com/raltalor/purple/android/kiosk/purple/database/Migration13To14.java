package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * Adds the {@code filtered_by_tags} flag of the issues that a category filter (request parameter {@code tags})
 * brought in, to the issues, previews and promo contents.
 */
public final class Migration13To14 extends BaseMigration {

    public static final Migration13To14 INSTANCE = new Migration13To14();

    private Migration13To14() {
        super(13, 14);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", "issues", "filtered_by_tags"));
        database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", "preview_issues", "filtered_by_tags"));
        database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", "promo_contents", "filtered_by_tags"));
    }
}
