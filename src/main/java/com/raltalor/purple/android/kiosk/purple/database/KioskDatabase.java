package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.RoomDatabase;

/**
 * The kiosk's Room database {@code kiosk.db} (schema version 14); {@link KioskDatabase_Impl} is its generated
 * implementation. The catalog itself is written and read with SQL through {@link #getOpenHelper()}.
 */
public abstract class KioskDatabase extends RoomDatabase {

    public static final int VERSION = 14;

    /** The tables, children before their parents. */
    private static final String[] TABLES = {"thumbnails", "properties", "content_bundles", "assets", "toc_settings",
            "subscriptions", "preview_issues", "issues", "promo_contents", "publications", "categories"};

    public abstract BaseCategoryDao getKioskDao();

    @Override
    public void clearAllTables() {
        assertNotMainThread();
        final SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }
}
