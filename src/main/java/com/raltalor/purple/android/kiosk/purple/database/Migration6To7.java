package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * Page counts of content bundles and hidden subscriptions: adds {@code content_bundles.number_of_pages} and
 * {@code subscriptions.hidden} (inferred, see {@link Migration2To3}).
 */
public final class Migration6To7 extends BaseMigration {

    public static final Migration6To7 INSTANCE = new Migration6To7();

    private Migration6To7() {
        super(6, 7);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        BaseMigration.Companion.addColumn(database, "content_bundles", "number_of_pages", "INTEGER");
        BaseMigration.Companion.addColumn(database, "subscriptions", "hidden", "INTEGER");
    }
}
