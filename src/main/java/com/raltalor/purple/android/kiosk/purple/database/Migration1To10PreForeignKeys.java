/*
 * Takes a version 1 database directly to version 10 by discarding its data rather than converting
 * it: migrate drops each known table by name and then passes the database to dropAllTables.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * Drops the existing tables.
 */
public final class Migration1To10PreForeignKeys extends BaseMigration {

    public static final Migration1To10PreForeignKeys INSTANCE = new Migration1To10PreForeignKeys();

    private Migration1To10PreForeignKeys() {
        super(1, 10);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // Tables that reference others, such as thumbnails pointing at issues and publications,
        // are dropped before issues and publications themselves.
        database.execSQL(BaseMigration.Companion.dropTable("thumbnails"));
        database.execSQL(BaseMigration.Companion.dropTable("properties"));
        database.execSQL(BaseMigration.Companion.dropTable("content_bundles"));
        database.execSQL(BaseMigration.Companion.dropTable("assets"));
        database.execSQL(BaseMigration.Companion.dropTable("promo_contents"));
        database.execSQL(BaseMigration.Companion.dropTable("subscriptions"));
        database.execSQL(BaseMigration.Companion.dropTable("preview_issues"));
        database.execSQL(BaseMigration.Companion.dropTable("issues"));
        database.execSQL(BaseMigration.Companion.dropTable("publications"));

        BaseMigration.Companion.dropAllTables(database);
    }
}
