/*
 * Upgrades the schema from 12 to 13. It adds tags and categories text columns to issues, creates a
 * categories table whose rows point to a parent category and are deleted along with it, and
 * attaches properties rows to a category. The steps in migrate run in order: categories must exist
 * before properties gains a column referencing it, and the old unique index is dropped before the
 * wider one that includes category_id replaces it.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

public final class Migration12To13TagsAndCategories extends BaseMigration {

    public static final Migration12To13TagsAndCategories INSTANCE = new Migration12To13TagsAndCategories();

    private Migration12To13TagsAndCategories() {
        super(12, 13);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s VARCHAR;", "issues", "tags"));
        database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s VARCHAR;", "issues", "categories"));

        database.execSQL("CREATE TABLE IF NOT EXISTS categories (\n    `id` TEXT NOT NULL, \n    `name` TEXT, \n    `thumbnail_url` TEXT, \n    `parent_id` TEXT, \n    PRIMARY KEY(`id`), \n    FOREIGN KEY(`parent_id`) REFERENCES `categories`(`id`) ON DELETE CASCADE \n);");
        database.execSQL("CREATE INDEX `index_categories_parent_id` ON `categories` (`parent_id`)");

        database.execSQL(String.format(
                "ALTER TABLE `%s` ADD COLUMN `%s` VARCHAR REFERENCES `%s`(`%s`) ON DELETE CASCADE;",
                "properties",
                "category_id",
                "categories",
                "id"
        ));
        // Once category_id is part of the unique key, properties rows with equal issue,
        // publication and subscription ids can coexist as long as their categories differ.
        database.execSQL("DROP INDEX `index_properties_issue_id_publication_id_subscription_id`");
        database.execSQL("CREATE UNIQUE INDEX `index_properties_issue_id_publication_id_subscription_id_category_id` ON `properties` (`issue_id`, `publication_id`, `subscription_id`, `category_id`)");
        database.execSQL("CREATE INDEX `index_properties_category_id` ON `properties` (`category_id`)");
    }

}
