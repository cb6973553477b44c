/*
 * Adds an integer sort_index column to issues, preview_issues, promo_contents, subscriptions and
 * publications, then copies each row's existing index value into it. All five columns are added
 * before any update runs, because each update writes the new column.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

public final class Migration5To6Indices extends BaseMigration {

    public static final Migration5To6Indices INSTANCE = new Migration5To6Indices();

    private Migration5To6Indices() {
        super(5, 6);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", "issues", "sort_index"));
        database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", "preview_issues", "sort_index"));
        database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", "promo_contents", "sort_index"));

        database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", "subscriptions", "sort_index"));
        database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", "publications", "sort_index"));

        // The backticks quote index, which is an SQL keyword and would not parse as a bare column
        // name. The copy is made row by row, so a NULL index gives a NULL sort_index.
        database.execSQL(String.format("UPDATE %s SET %s = `index`", "issues", "sort_index"));
        database.execSQL(String.format("UPDATE %s SET %s = `index`", "preview_issues", "sort_index"));
        database.execSQL(String.format("UPDATE %s SET %s = `index`", "promo_contents", "sort_index"));
        database.execSQL(String.format("UPDATE %s SET %s = `index`", "subscriptions", "sort_index"));
        database.execSQL(String.format("UPDATE %s SET %s = `index`", "publications", "sort_index"));
    }
}
