package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Asset;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Chapter;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.PromoContent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Property2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    /**
     * @return the issue, preview or promo content of the catalog with the given id, or null
     */
    public static Publication findPublication(final Catalog catalog, final String id) {
        if (catalog == null || id == null) {
            return null;
        }
        final PromoContent promo = catalog.getPromo();
        if (promo != null && id.equals(promo.getId())) {
            return promo;
        }
        for (Publication2 publication : catalog.getPublications()) {
            for (Issue issue : publication.getCategories()) {
                if (id.equals(issue.getId())) {
                    return issue;
                }
                final Issue2 preview = issue.getPreviewIssue();
                if (preview != null && id.equals(preview.getId())) {
                    return preview;
                }
            }
        }
        return null;
    }

    /**
     * @return the issue or preview of the catalog with the given id, or null
     */
    public static Publication findIssueById(final Catalog catalog, final String issueId) {
        return findPublication(catalog, issueId);
    }

    /**
     * @return the issue of the catalog with the given alias, or null
     */
    public static Publication findIssueByAlias(final Catalog catalog, final String alias) {
        if (alias == null) {
            return null;
        }
        for (Issue issue : collectIssues(getAllFolders(catalog))) {
            if (alias.equals(issue.getAlias())) {
                return issue;
            }
        }
        return null;
    }

    /**
     * @return the issue of the catalog with the given (technical) name, or null
     */
    public static Publication findIssueByName(final Catalog catalog, final String name) {
        if (name == null) {
            return null;
        }
        for (Issue issue : collectIssues(getAllFolders(catalog))) {
            if (name.equals(issue.getName())) {
                return issue;
            }
        }
        return null;
    }

    /**
     * @return the publications of a catalog, none for no catalog
     */
    public static List<Publication2> getAllFolders(final Catalog catalog) {
        if (catalog == null || catalog.getPublications() == null) {
            return Collections.emptyList();
        }
        return catalog.getPublications();
    }

    /**
     * @return the issues of the given publications, in their order
     */
    public static List<Issue> collectIssues(final List<Publication2> publications) {
        final List<Issue> issues = new ArrayList<>();
        if (publications != null) {
            for (Publication2 publication : publications) {
                issues.addAll(publication.getCategories());
            }
        }
        return issues;
    }

    /**
     * The properties stored with an issue's content package: what the reader and the bookmark list need to show
     * a downloaded issue without the catalog (ids, names, date, page count).
     */
    public static Map<String, String> getPackageProperties(final Publication publication) {
        final Map<String, String> properties = new LinkedHashMap<>();
        put(properties, "id", publication.getId());
        put(properties, "name", publication.getName());
        put(properties, "displayName", publication.getDisplayName());
        put(properties, "alias", publication.getAlias());
        if (publication.getPublicationDate() != null) {
            properties.put("publicationDate", String.valueOf(publication.getPublicationDate().getTime()));
        }
        properties.put("numberOfPages", String.valueOf(publication.getNumberOfPages()));
        if (publication instanceof Issue) {
            final Issue issue = (Issue) publication;
            put(properties, "publicationId", issue.getPublicationId());
            if (issue.getEdition() != null) {
                put(properties, "publicationName", issue.getEdition().getDisplayName());
            }
        } else if (publication instanceof Issue2) {
            properties.put("preview", "true");
            put(properties, "issueId", ((Issue2) publication).getIssueId());
        }
        return properties;
    }

    /**
     * The arguments with which the kiosk opens an issue in the reader ({@code KioskApplication.openContent}): the
     * issue's id, content id and name, and the page to start on when one is given.
     */
    public static android.os.Bundle createIssueBundle(final Publication issue, final Integer pageIndex) {
        final android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("ARG_ISSUE_ID", issue.getId());
        bundle.putString("ARG_CONTENT_ID", issue.getUrl());
        bundle.putString("ARG_CONTENT_NAME", issue.getDisplayName());
        if (pageIndex != null) {
            bundle.putInt("ARG_INITIAL_PAGE", pageIndex);
        }
        return bundle;
    }

    /**
     * The arguments with which the kiosk opens a channel article in the reader: those of {@link #createIssueBundle}
     * with the presenter that shows channel articles ({@code EXTRA_CONTENT_PRESENTER}).
     *
     * @param presenterKey the presenter to open it with, or null for the channel presenter
     */
    public static android.os.Bundle createChannelBundle(final Publication issue, final Integer pageIndex, final String presenterKey) {
        final android.os.Bundle bundle = createIssueBundle(issue, pageIndex);
        bundle.putString("EXTRA_CONTENT_PRESENTER", presenterKey != null ? presenterKey : "ChannelContentPresenter");
        return bundle;
    }

    /** Whether a publication is a channel (an article feed): its property {@code channel} is {@code true}. */
    public static boolean isChannel(final Publication2 publication) {
        return publication != null && publication.hasProperty("channel", "true");
    }

    /** Whether an issue belongs to a channel publication. */
    public static boolean isChannel(final Issue issue) {
        return issue != null && isChannel(issue.getEdition());
    }

    private static void put(final Map<String, String> properties, final String key, final String value) {
        if (value != null) {
            properties.put(key, value);
        }
    }
}
