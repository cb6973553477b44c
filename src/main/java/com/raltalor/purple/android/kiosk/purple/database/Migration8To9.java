package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * Free consumption and print subscriptions of a publication: adds {@code publications.free_consumable},
 * {@code free_consumption_days} and {@code print_subscription_enabled} (inferred, see {@link Migration2To3}).
 */
public final class Migration8To9 extends BaseMigration {

    public static final Migration8To9 INSTANCE = new Migration8To9();

    private Migration8To9() {
        super(8, 9);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        BaseMigration.Companion.addColumn(database, "publications", "free_consumable", "INTEGER");
        BaseMigration.Companion.addColumn(database, "publications", "free_consumption_days", "INTEGER");
        BaseMigration.Companion.addColumn(database, "publications", "print_subscription_enabled", "INTEGER");
    }
}
