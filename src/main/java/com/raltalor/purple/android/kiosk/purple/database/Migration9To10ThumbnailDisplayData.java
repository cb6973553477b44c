/*
 * Rebuilds the thumbnails table to add deferred, cascading foreign keys to issues and
 * publications, which SQLite's ALTER TABLE cannot add to an existing table. The old table is
 * renamed, a new one is created, the rows are copied and the old table is dropped. Copied rows get
 * a NULL publication_id because the old table supplies none. Foreign key enforcement is switched
 * off for the rebuild and switched back on in finally, whether or not a step fails.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.database.SQLException;

import kotlin.jvm.functions.Function0;

public final class Migration9To10ThumbnailDisplayData extends BaseMigration {

    public static final Migration9To10ThumbnailDisplayData INSTANCE = new Migration9To10ThumbnailDisplayData();

    private Migration9To10ThumbnailDisplayData() {
        super(9, 10);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        try {
            database.execSQL("PRAGMA foreign_keys=OFF;");

            // 1. Backup the table
            database.execSQL(String.format("ALTER TABLE %s RENAME TO %s;", "thumbnails", "thumbnails_old"));

            // 2. Recreate the table with the new schema
            database.execSQL("CREATE TABLE IF NOT EXISTS thumbnails\n(\n    id TEXT PRIMARY KEY,\n    kind TEXT,\n    url TEXT,\n    issue_id TEXT,\n    publication_id TEXT,\n    FOREIGN KEY (issue_id) REFERENCES issues(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED,\n    FOREIGN KEY (publication_id) REFERENCES publications(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED\n);");

            // 3. Copy the table data
            database.execSQL("INSERT INTO thumbnails(`id`, `kind`, `url`, `issue_id`) SELECT `id`, `kind`, `url`, `issue_id` FROM thumbnails_old;");

            // 4. Drop old table
            database.execSQL(BaseMigration.Companion.dropTable("thumbnails_old"));
        } catch (final SQLException e) {
            // A failing statement is logged with its message, which is built only when the logger
            // invokes the function. It is then rethrown as an unchecked exception so the migration
            // does not complete.
            BaseMigration.Companion.logger().error(e, new Function0<String>() {
                @Override
                public String invoke() {
                    return errorMessage();
                }

                private String errorMessage() {
                    return "Error: " + e.getMessage();
                }
            });
            throw new RuntimeException(e);
        } finally {
            database.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
}
