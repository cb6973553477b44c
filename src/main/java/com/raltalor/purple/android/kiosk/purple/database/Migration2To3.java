package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * Subscriptions that unlock all content of their period, and properties of subscriptions: adds
 * {@code subscriptions.unlocks_all_content_during_period} and {@code properties.subscription_id}. (Versions 2 to 9
 * are not in the tree; the columns each step adds are inferred from the version 14 entities, and a column that is
 * there already is kept.)
 */
public final class Migration2To3 extends BaseMigration {

    public static final Migration2To3 INSTANCE = new Migration2To3();

    private Migration2To3() {
        super(2, 3);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        BaseMigration.Companion.addColumn(database, "subscriptions", "unlocks_all_content_during_period", "INTEGER");
        BaseMigration.Companion.addColumn(database, "properties", "subscription_id", "TEXT");
    }
}
