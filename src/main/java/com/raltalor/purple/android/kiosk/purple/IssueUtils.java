package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Asset;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Chapter;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Property2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;

/**
 * Helpers over the kiosk catalog.
 */
public final class IssueUtils {

    private IssueUtils() {
    }

    /**
     * Sets the back references of a catalog as it comes from the server or the database: each issue knows its
     * publication, each preview its issue, each content bundle and asset its issue or preview, each property and
     * subscription its owner.
     */
    public static void linkKioskHierarchy(final Catalog catalog) {
        if (catalog == null || catalog.getPublications() == null) {
            return;
        }
        for (Publication2 publication : catalog.getPublications()) {
            for (Property2 property : publication.getProperties()) {
                property.setPublication(publication);
            }
            for (Subscription subscription : publication.getSubscriptions()) {
                subscription.setPublication(publication);
            }
            for (Issue issue : publication.getCategories()) {
                issue.setEdition(publication);
                issue.setPublicationId(publication.getId());
                for (Property2 property : issue.getProperties()) {
                    property.setOwner(issue);
                }
                for (Chapter chapter : issue.getChapters()) {
                    chapter.setOwner(issue);
                }
                for (Asset asset : issue.getAssets()) {
                    asset.setOwner(issue);
                }
                final Issue2 preview = issue.getPreviewIssue();
                if (preview != null) {
                    preview.setPublication(issue);
                    preview.setIssueId(issue.getId());
                    for (Chapter chapter : preview.getChapters()) {
                        chapter.setIssue(preview);
                    }
                    for (Asset asset : preview.getAssets()) {
                        asset.setIssue(preview);
                    }
                }
            }
        }
    }
}
