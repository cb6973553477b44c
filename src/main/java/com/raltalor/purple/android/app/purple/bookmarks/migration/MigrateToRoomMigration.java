/*
 * Moves bookmarks from schema 22 to 23. It renames the old table aside, creates the table in the
 * layout Room expects and copies the shared columns across. bookmarks_preroom is left in place
 * afterwards.
 */
package com.raltalor.purple.android.app.purple.bookmarks.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

import kotlin.text.StringsKt;

public final class MigrateToRoomMigration extends Migration {
    public static final MigrateToRoomMigration INSTANCE = new MigrateToRoomMigration();

    private MigrateToRoomMigration() {
        super(22, 23);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE bookmarks RENAME TO bookmarks_preroom;");
        // After the rename no bookmarks table exists, so this always creates it. Page is now NOT
        // NULL, so every old row must carry a page value or the copy fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `content_id` TEXT, `content_name` TEXT, `section` TEXT, `title` TEXT, `page` INTEGER NOT NULL, `page_label` TEXT, `note` TEXT, `thumbnail_path` TEXT, `presenter` TEXT, `state` BLOB)");
        // Ids are copied unchanged, so each bookmark keeps the id it had before the migration.
        db.execSQL(StringsKt.trimIndent("\n            INSERT INTO bookmarks(`id`, `content_id`, `content_name`, `section`, `title`, `page`, `page_label`, `note`, `thumbnail_path`)\n            SELECT `id`, `content_id`, `content_name`, `section`, `title`, `page`, `page_label`, `note`, `thumbnail_path`\n            FROM bookmarks_preroom;\n        "));
    }
}
