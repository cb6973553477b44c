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
     * @return the publication of the catalog with the given id, or null
     */
    public static Publication2 findPublicationById(final Catalog catalog, final String publicationId) {
        for (Publication2 publication : getAllFolders(catalog)) {
            if (publication.getId().equals(publicationId)) {
                return publication;
            }
        }
        return null;
    }

    /**
     * @return the index of the publication with the given id in the list, or -1
     */
    public static int indexOfPublication(final List<Publication2> publications, final String publicationId) {
        for (int i = 0, size = publications.size(); i < size; i++) {
            if (publications.get(i).getId().equals(publicationId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The channel publications ({@code channels} true) or the other ones, in their order, each only when it has an
     * article the user gets to see ({@link #isArticleVisible}).
     */
    public static io.reactivex.Observable<List<Publication2>> loadFilteredPublications(final List<Publication2> publications,
            final boolean channels, final com.raltalor.purple.android.kiosk.StoreManager store) {
        return io.reactivex.Observable.fromIterable(publications)
                .filter(publication -> isChannel(publication) == channels)
                .filter(publication -> hasVisibleArticle(publication, store))
                .toList()
                .toObservable();
    }

    private static boolean hasVisibleArticle(final Publication2 publication, final com.raltalor.purple.android.kiosk.StoreManager store) {
        for (Issue article : publication.getCategories()) {
            if (isArticleVisible(store, article)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a channel article is listed: not one left out by the chosen category's tags, and a locked article (one
     * for entitled readers only) only when the store holds a purchase state for it (entitlement, subscription, code or
     * purchase). Paid articles are listed; opening one without access leads to the purchase screen.
     */
    public static boolean isArticleVisible(final com.raltalor.purple.android.kiosk.StoreManager store, final Issue article) {
        return !article.isFilteredByTags() && (!article.isLocked() || store.getPurchaseState(article) != null);
    }

    /**
     * Whether the user may read an article: it is listed for them ({@link #isArticleVisible}) and, if paid, bought
     * ({@code StoreManager.isPurchased}).
     */
    public static boolean hasArticleAccess(final com.raltalor.purple.android.kiosk.StoreManager store, final Issue article) {
        return isArticleVisible(store, article) && store.isPurchased(article);
    }

    /**
     * Whether an article can be opened: it has content (a coming-soon article without contents has none yet).
     */
    public static boolean isArticleAvailable(final Issue article) {
        return !article.isComingSoon() || !article.getContents().isEmpty();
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

    /** Tints a download progress bar of the kiosk with the kiosk's progress colour ({@code kiosk_progress_color}). */
    public static void tintProgressBar(final android.widget.ProgressBar progressBar) {
        com.raltalor.purple.android.commons.view.ViewUtils.tintProgressBar(progressBar,
                com.raltalor.purple.android.app.purple.R.color.kiosk_progress_color);
    }

    /**
     * The download size of an issue as the issue cell shows it ({@code MiscUtils.formatByteSize}): its content length
     * from the catalog, or, when the catalog gives none, the sum of its contents' lengths; empty when nothing is known.
     */
    public static String getFormattedSize(final Publication issue) {
        long bytes = issue.getContentLength();
        if (bytes <= 0) {
            for (final com.raltalor.purple.android.kiosk.purple.model.catalog.Download content : issue.getContents()) {
                bytes += Math.max(0, content.getContentLength());
            }
        }
        return bytes > 0 ? com.raltalor.purple.android.commons.ui.MiscUtils.formatByteSize(bytes) : "";
    }

    /**
     * The page count of an issue as the issue cell shows it ("24 pages"): its number of pages from the catalog, or the
     * sum of its chapters' pages; empty when nothing is known.
     */
    public static String getPageCountText(final android.content.Context context, final Publication issue) {
        int pages = issue.getNumberOfPages();
        if (pages <= 0) {
            for (final Chapter chapter : issue.getChapters()) {
                pages += Math.max(0, chapter.getNumberOfPages());
            }
        }
        if (pages <= 0) {
            return "";
        }
        return context.getResources().getQuantityString(
                com.raltalor.purple.android.app.purple.R.plurals.kiosk_issue_number_of_pages, pages, pages);
    }

    private static void put(final Map<String, String> properties, final String key, final String value) {
        if (value != null) {
            properties.put(key, value);
        }
    }
}
