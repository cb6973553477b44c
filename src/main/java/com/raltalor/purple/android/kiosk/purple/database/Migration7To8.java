package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * The table of contents settings of a publication: creates {@code toc_settings} (its foreign key comes with the
 * others in {@link Migration10To11}; inferred, see {@link Migration2To3}).
 */
public final class Migration7To8 extends BaseMigration {

    public static final Migration7To8 INSTANCE = new Migration7To8();

    private Migration7To8() {
        super(7, 8);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `toc_settings` (`publication_id` TEXT NOT NULL, `page_labels_enabled` INTEGER, `style` TEXT, PRIMARY KEY(`publication_id`))");
    }
}
