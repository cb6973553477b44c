package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * Foreign keys: remakes every kiosk table with its foreign keys ({@code ON DELETE CASCADE}) and indices, keeping the
 * rows and the columns the new tables have (the text {@code pub_date} and the {@code index} columns, replaced by
 * {@code publication_date} and {@code sort_index} in 4→5 and 5→6, go). A database that came from version 1 through
 * {@link Migration1To10PreForeignKeys} has no tables left: they are created here.
 */
public final class Migration10To11 extends BaseMigration {

    public static final Migration10To11 INSTANCE = new Migration10To11();

    private static final String DISPLAY_COLUMNS = "`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, ";

    private static final String PUBLICATION_COLUMNS = DISPLAY_COLUMNS + "`product_id` TEXT, `sort_index` INTEGER, `version` INTEGER, `coming_soon` INTEGER, `content_length` INTEGER, `publication_date` INTEGER, `number_of_pages` INTEGER, ";

    private static final String DOWNLOAD_FOREIGN_KEYS = "FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`preview_issue_id`) REFERENCES `preview_issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`promo_content_id`) REFERENCES `promo_contents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )";

    private Migration10To11() {
        super(10, 11);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        BaseMigration.Companion.rebuildTable(database, "publications", "CREATE TABLE IF NOT EXISTS `publications` (" + DISPLAY_COLUMNS + "`id` TEXT NOT NULL, `sort_index` INTEGER, `version` INTEGER, `current_issue_id` TEXT, `print_subscription_enabled` INTEGER, `free_consumable` INTEGER, `free_consumption_days` INTEGER, PRIMARY KEY(`id`))");

        BaseMigration.Companion.rebuildTable(database, "issues", "CREATE TABLE IF NOT EXISTS `issues` (" + PUBLICATION_COLUMNS + "`id` TEXT NOT NULL, `external_id` TEXT, `paid` INTEGER, `locked` INTEGER, `publication_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_issues_publication_id` ON `issues` (`publication_id`)");

        BaseMigration.Companion.rebuildTable(database, "preview_issues", "CREATE TABLE IF NOT EXISTS `preview_issues` (" + PUBLICATION_COLUMNS + "`id` TEXT NOT NULL, `issue_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_preview_issues_issue_id` ON `preview_issues` (`issue_id`)");

        BaseMigration.Companion.rebuildTable(database, "promo_contents", "CREATE TABLE IF NOT EXISTS `promo_contents` (" + PUBLICATION_COLUMNS + "`id` TEXT NOT NULL, PRIMARY KEY(`id`))");

        BaseMigration.Companion.rebuildTable(database, "assets", "CREATE TABLE IF NOT EXISTS `assets` (`version` INTEGER, `url` TEXT, `content_length` INTEGER, `issue_id` TEXT, `preview_issue_id` TEXT, `promo_content_id` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`), " + DOWNLOAD_FOREIGN_KEYS);
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_assets_issue_id_preview_issue_id_promo_content_id` ON `assets` (`issue_id`, `preview_issue_id`, `promo_content_id`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_assets_issue_id` ON `assets` (`issue_id`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_assets_preview_issue_id` ON `assets` (`preview_issue_id`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_assets_promo_content_id` ON `assets` (`promo_content_id`)");

        BaseMigration.Companion.rebuildTable(database, "content_bundles", "CREATE TABLE IF NOT EXISTS `content_bundles` (`version` INTEGER, `url` TEXT, `content_length` INTEGER, `issue_id` TEXT, `preview_issue_id` TEXT, `promo_content_id` TEXT, `id` TEXT NOT NULL, `number_of_pages` INTEGER, PRIMARY KEY(`id`), " + DOWNLOAD_FOREIGN_KEYS);
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_content_bundles_issue_id_preview_issue_id_promo_content_id` ON `content_bundles` (`issue_id`, `preview_issue_id`, `promo_content_id`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_content_bundles_issue_id` ON `content_bundles` (`issue_id`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_content_bundles_preview_issue_id` ON `content_bundles` (`preview_issue_id`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_content_bundles_promo_content_id` ON `content_bundles` (`promo_content_id`)");

        BaseMigration.Companion.rebuildTable(database, "subscriptions", "CREATE TABLE IF NOT EXISTS `subscriptions` (" + DISPLAY_COLUMNS + "`product_id` TEXT, `id` TEXT NOT NULL, `period` TEXT, `unlocks_all_content_during_period` INTEGER, `sort_index` INTEGER, `hidden` INTEGER, `publication_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_subscriptions_publication_id` ON `subscriptions` (`publication_id`)");

        BaseMigration.Companion.rebuildTable(database, "properties", "CREATE TABLE IF NOT EXISTS `properties` (`id` TEXT NOT NULL, `name` TEXT, `value` TEXT, `issue_id` TEXT, `publication_id` TEXT, `subscription_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`subscription_id`) REFERENCES `subscriptions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_properties_issue_id_publication_id_subscription_id` ON `properties` (`issue_id`, `publication_id`, `subscription_id`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_properties_issue_id` ON `properties` (`issue_id`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_properties_publication_id` ON `properties` (`publication_id`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_properties_subscription_id` ON `properties` (`subscription_id`)");

        BaseMigration.Companion.rebuildTable(database, "thumbnails", "CREATE TABLE IF NOT EXISTS `thumbnails` (`id` TEXT NOT NULL, `kind` TEXT, `url` TEXT, `issue_id` TEXT, `publication_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_thumbnails_issue_id_publication_id` ON `thumbnails` (`issue_id`, `publication_id`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_thumbnails_issue_id` ON `thumbnails` (`issue_id`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_thumbnails_publication_id` ON `thumbnails` (`publication_id`)");

        BaseMigration.Companion.rebuildTable(database, "toc_settings", "CREATE TABLE IF NOT EXISTS `toc_settings` (`publication_id` TEXT NOT NULL, `page_labels_enabled` INTEGER, `style` TEXT, PRIMARY KEY(`publication_id`), FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
    }
}
