package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * Issue aliases and the share settings: adds {@code issues.alias},
 * {@code issues.forceContentPageShareEnabled} and {@code issues.content_share_icon_disabled} (the share settings came
 * with the bookmarks' sharing columns; the step is inferred from the version 14 entities).
 */
public final class Migration11To12 extends BaseMigration {

    public static final Migration11To12 INSTANCE = new Migration11To12();

    private Migration11To12() {
        super(11, 12);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        BaseMigration.Companion.addColumn(database, "issues", "alias", "TEXT");
        BaseMigration.Companion.addColumn(database, "issues", "forceContentPageShareEnabled", "INTEGER");
        BaseMigration.Companion.addColumn(database, "issues", "content_share_icon_disabled", "INTEGER");
    }
}
