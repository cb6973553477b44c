/*
 * Adds an integer publication_date column to issues, preview_issues and promo_contents and fills
 * it from each row's pub_date text as milliseconds since the epoch. All three columns are added
 * before any update reads them.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

public final class Migration4To5PubDateLong extends BaseMigration {

    public static final Migration4To5PubDateLong INSTANCE = new Migration4To5PubDateLong();

    private Migration4To5PubDateLong() {
        super(4, 5);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", "issues", "publication_date"));
        database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", "preview_issues", "publication_date"));
        database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", "promo_contents", "publication_date"));

        // The doubled percent escapes String.format, so SQLite receives strftime('%s'), which
        // gives seconds; these are multiplied by 1000. For example, '1970-01-02' becomes 86400000.
        // A NULL or unparseable pub_date leaves publication_date NULL.
        database.execSQL(String.format(
                "UPDATE %1$s SET publication_date = (SELECT strftime('%%s', pub_date)*1000 FROM %1$s AS i WHERE %1$s.id = i.id)",
                "issues"
        ));
        database.execSQL(String.format(
                "UPDATE %1$s SET publication_date = (SELECT strftime('%%s', pub_date)*1000 FROM %1$s AS i WHERE %1$s.id = i.id)",
                "preview_issues"
        ));
        database.execSQL(String.format(
                "UPDATE %1$s SET publication_date = (SELECT strftime('%%s', pub_date)*1000 FROM %1$s AS i WHERE %1$s.id = i.id)",
                "promo_contents"
        ));
    }
}
