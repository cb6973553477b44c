package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * Locked issues, external issue ids and the current issue of a publication: adds {@code issues.locked},
 * {@code issues.external_id} and {@code publications.current_issue_id} (inferred, see {@link Migration2To3}).
 */
public final class Migration3To4 extends BaseMigration {

    public static final Migration3To4 INSTANCE = new Migration3To4();

    private Migration3To4() {
        super(3, 4);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        BaseMigration.Companion.addColumn(database, "issues", "locked", "INTEGER");
        BaseMigration.Companion.addColumn(database, "issues", "external_id", "TEXT");
        BaseMigration.Companion.addColumn(database, "publications", "current_issue_id", "TEXT");
    }
}
