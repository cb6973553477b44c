package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.raltalor.purple.android.kiosk.purple.IssueUtils;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Category;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Chapter;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.PromoContent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Property2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.ResourceEntry;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;
import com.raltalor.purple.android.kiosk.purple.model.catalog.TocSettings;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Reads the kiosk catalog from SQLite as RxJava streams. Each entity's children are loaded by
 * further queries and set on the same model objects before emission.
 */
public class SqliteKioskRepository implements KioskStore {

    private final KioskDatabase database;

    /**
     * Scheduler for running queries
     */
    private final Scheduler queryScheduler;

    /**
     * Scheduler to ensure all transactions are run on the same thread
     */
    private final Scheduler singleThreadScheduler;

    public SqliteKioskRepository(KioskDatabase database) {
        this.database = database;

        // Create a new scheduler for running queries
        queryScheduler = Schedulers.from(Executors.newFixedThreadPool(2));
        // A separate single thread for queryList, so its transactions never overlap, while plain
        // reads use the two-thread pool.
        singleThreadScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    }

    @Override
    public Single<Catalog> getKiosk() {
        // Defer postpones the queries until subscription, so each subscriber reads fresh rows. The
        // hierarchy is linked only after every part of the catalog has been assembled.
        return Single
                .defer(this::loadKioskContent)
                .subscribeOn(queryScheduler)
                .doOnSuccess(IssueUtils::linkKioskHierarchy);
    }

    private SingleSource<Catalog> loadKioskContent() throws Exception {
        // Zip emits only after all three sources finish, and any error fails the whole catalog.
        // Merge and the inner flatMaps run on the query pool, so the list order follows when each
        // publication finishes loading, not sort_index.
        return Single.zip(
                Observable.merge(observeIssues(), getChannelPublications()).toList(),
                getPromoContents(),
                getCategories(),
                (list, promoContentOptional, categories) -> assembleKiosk(list, promoContentOptional, categories)
        );
    }

    /**
     * An absent promo is stored on the catalog as null.
     */
    private static Catalog assembleKiosk(List list, Optional<PromoContent> promoContentOptional, List<Category> categories) throws Exception {
        final Catalog catalog = new Catalog();
        catalog.setPublications(list);
        catalog.setPromo(promoContentOptional.orNull());
        catalog.setEntries(categories);
        return catalog;
    }

    /**
     * The limit caps the issues loaded for each publication, not the number of publications. Promo
     * and categories are loaded in full.
     */
    @Override
    public Single<Catalog> getKioskById(int limit) {
        return Single
                .defer(() -> loadKioskContentWithLimit(limit))
                .subscribeOn(queryScheduler)
                .doOnSuccess(IssueUtils::linkKioskHierarchy);
    }

    private SingleSource<Catalog> loadKioskContentWithLimit(int limit) throws Exception {
        return Single.zip(
                Observable.merge(getPublicationsWithLimit(limit), getChannelPublicationsWithLimit(limit)).toList(),
                getPromoContents(),
                getCategories(),
                (list, promoContentOptional, categories) -> assembleKioskWithLimit(list, promoContentOptional, categories)
        );
    }

    /**
     * An absent promo is stored as null, as in the unlimited version.
     */
    private static Catalog assembleKioskWithLimit(List list, Optional<PromoContent> promoContentOptional, List<Category> categories) throws Exception {
        final Catalog catalog = new Catalog();
        catalog.setPublications(list);
        catalog.setPromo(promoContentOptional.orNull());
        catalog.setEntries(categories);
        return catalog;
    }

    /**
     * Publications with no property named 'channel' whose value is exactly the text 'true' count
     * as non-channel. Other spellings such as 'TRUE' or '1' leave a publication here.
     */
    private static Cursor queryNonChannelPublications(SupportSQLiteDatabase db) throws Exception {
        return db.query("SELECT p.*\n" +
                "FROM publications AS p\n" +
                "WHERE p.id NOT IN (\n" +
                "  SELECT prop.publication_id\n" +
                "  FROM properties AS prop\n" +
                "  WHERE prop.name = 'channel' AND prop.value = 'true'\n" +
                ")\n" +
                "ORDER BY sort_index", null);
    }

    @Override
    public Observable<Publication2> observeIssues() {
        // Emits non-channel publications, each with its issues, subscriptions, properties,
        // thumbnails and TOC settings attached.
        return queryAllAsync(db -> queryNonChannelPublications(db),
                Publication2::new)
                .flatMap(this::loadPublicationDetails);
    }

    private static Cursor queryNonChannelPublicationsCursor(SupportSQLiteDatabase db) throws Exception {
        return db.query("SELECT p.*\n" +
                "FROM publications AS p\n" +
                "WHERE p.id NOT IN (\n" +
                "  SELECT prop.publication_id\n" +
                "  FROM properties AS prop\n" +
                "  WHERE prop.name = 'channel' AND prop.value = 'true'\n" +
                ")\n" +
                "ORDER BY sort_index", null);
    }

    /**
     * Fetches publications based on specified limit.
     *
     * @param maxIssuesFetch The maximum number of issues to be fetched for each publication.
     * @return An observable that emits publications with the specified limit.
     */
    public Observable<Publication2> getPublicationsWithLimit(int maxIssuesFetch) {
        // Issues here are capped per publication and ordered by publication_date, unlike
        // observeIssues.
        return queryAllAsync(db -> queryNonChannelPublicationsCursor(db), Publication2::new)
                .flatMap(publication -> buildPublicationWithLimit(maxIssuesFetch, publication));
    }

    /**
     * Builds publication details with fetched issues.
     *
     * @param limit       The maximum number of issues to be fetched for each publication.
     * @param publication The publication for which issues need to be fetched.
     */
    private ObservableSource<Publication2> buildPublicationWithLimit(int limit, Publication2 publication) throws Exception {
        return buildPublicationDetailsWithLimit(publication, limit);
    }

    /**
     * A publication with more than one matching channel property row is returned once per row by
     * this join. No ORDER BY, so row order is whatever SQLite produces.
     */
    private static Cursor queryChannelPublicationRows(SupportSQLiteDatabase db) throws Exception {
        return db.query("SELECT p.*\n" +
                "FROM publications AS p INNER JOIN properties AS prop ON p.id = prop.publication_id\n" +
                "WHERE prop.name = 'channel' AND prop.value = 'true'", null);
    }

    public Observable<Publication2> getChannelPublications() {
        // Emits channel publications with every issue attached, with no limit.
        return queryAllAsync(db -> queryChannelPublicationRows(db),
                Publication2::new)
                .flatMap(this::loadPublicationDetails);
    }

    private static Cursor queryChannelPublications(SupportSQLiteDatabase db) throws Exception {
        return db.query("SELECT p.*\n" +
                "FROM publications AS p INNER JOIN properties AS prop ON p.id = prop.publication_id\n" +
                "WHERE prop.name = 'channel' AND prop.value = 'true'", null);
    }

    /**
     * Fetches channel publications based on specified limit.
     *
     * @param maxIssuesFetch The maximum number of issues to be fetched for each publication.
     * @return An observable that emits channel publications with the specified limit.
     */
    public Observable<Publication2> getChannelPublicationsWithLimit(int maxIssuesFetch) {
        // Same rows as getChannelPublications, but each publication gets at most maxIssuesFetch of
        // its newest issues.
        return queryAllAsync(db -> queryChannelPublications(db), Publication2::new)
                .flatMap(publication -> buildChannelPublicationWithLimit(maxIssuesFetch, publication));
    }

    /**
     * Builds channel publication details with fetched issues.
     *
     * @param limit       The maximum number of issues to be fetched for each publication.
     * @param publication The publication for which issues need to be fetched.
     */
    private ObservableSource<Publication2> buildChannelPublicationWithLimit(int limit, Publication2 publication) throws Exception {
        return buildPublicationDetailsWithLimit(publication, limit);
    }

    /**
     * Retrieves subscriptions for a given publication.
     *
     * @param pub The publication for which subscriptions need to be fetched.
     * @return An observable that emits subscriptions for the specified publication.
     */
    public Observable<Subscription> getSubscriptions(Publication2 pub) {
        return queryAllAsync(db -> querySubscriptions(pub, db), Subscription::new)
                .flatMap(this::getSubscriptionDetails);
    }

    private static Cursor querySubscriptions(Publication2 pub, SupportSQLiteDatabase db) throws Exception {
        return db.query(buildSelectWhereQuery("subscriptions", "publication_id"), toArgs(pub.getId()));
    }

    /**
     * Retrieves issues for a given publication.
     *
     * @param pub The publication for which issues need to be fetched.
     * @return An observable that emits issues for the specified publication.
     */
    public Observable<Issue> getIssues(Publication2 pub) {
        // Every issue of the publication, in table order, each with its details attached.
        return queryAllAsync(db -> queryIssues(pub, db), Issue::new).flatMap(this::getIssueDetails);
    }

    private static Cursor queryIssues(Publication2 pub, SupportSQLiteDatabase db) throws Exception {
        return db.query(buildSelectWhereQuery("issues", "publication_id"), toArgs(pub.getId()));
    }

    /**
     * Retrieves issues for a given publication with a specified limit.
     *
     * @param publication The publication for which issues need to be fetched.
     * @param limit       The maximum number of issues to be fetched.
     * @return An observable that emits issues for the specified publication with the specified limit.
     */
    public Observable<Issue> getIssuesWithLimit(Publication2 publication, int limit) {
        return queryAllAsync(db -> queryIssuesWithLimit(limit, publication, db), Issue::new).flatMap(this::getIssueDetails);
    }

    private static Cursor queryIssuesWithLimit(int limit, Publication2 publication, SupportSQLiteDatabase db) throws Exception {
        // The limit is formatted into the SQL, not bound. Locale.ROOT keeps the digits ASCII.
        // Example: limit 3 gives "... ORDER BY publication_date DESC LIMIT 3", the three newest
        // issues. In SQLite, LIMIT 0 returns no rows and a negative limit returns all rows.
        return db.query(String.format(Locale.ROOT, "SELECT * FROM %s WHERE %s = ? ORDER BY %s" +
                        " DESC LIMIT %d", "issues",
                "publication_id", "publication_date", limit),
                toArgs(publication.getId()));
    }

    /**
     * Retrieves the preview issue of an issue.
     *
     * @param previewIssueId The ID of the issue the preview issue belongs to.
     * @return A maybe that emits the preview issue of the specified issue.
     */
    public Maybe<Issue2> getPreviewIssue(final String previewIssueId) {
        // Only one preview is kept. If several rows share the issue_id, the flatMap loads them
        // concurrently, so the one kept is whichever finishes loading first, not the first row.
        return queryAllAsync(db -> queryPreviewIssue(previewIssueId, db),
                Issue2::new)
                .flatMap(this::getPreviewIssueDetails)
                .firstElement();
    }

    private static Cursor queryPreviewIssue(String previewIssueId, SupportSQLiteDatabase db) throws Exception {
        return db.query(buildSelectWhereQuery("preview_issues", "issue_id"), toArgs(previewIssueId));
    }

    /**
     * Uses RxJava single(default): no promo row gives an absent Optional, one row gives that
     * promo, and more than one row ends the Single with an error instead of picking one.
     */
    public Single<Optional<PromoContent>> getPromoContents() {
        return queryAllAsync(db -> queryPromoContents(db), PromoContent::new)

                // Wrap the promo content in an Optional to support its absence
                .map(Optional::of)

                // Expect at most one promo content, defaulting to an absent Optional
                .single(Optional.absent())
                .flatMap((Optional<PromoContent> promo) -> loadPromoContentDetails(promo));
    }

    private static Cursor queryPromoContents(final SupportSQLiteDatabase db) throws Exception {
        return db.query(
                buildSelectAllQuery("promo_contents"),
                null
        );
    }

    /**
     * Loads promo content details
     * If promo content exists, retrieves associated assets and content bundles, attaches them to promo content object,
     * and returns the promo content as an Optional
     * Otherwise returns the absent Optional unchanged
     */
    private SingleSource<Optional<PromoContent>> loadPromoContentDetails(Optional<PromoContent> promoContentOpt) throws Exception {
        // Assets and content bundles load in parallel, and both lists must finish before the promo
        // is emitted.
        if (promoContentOpt.isPresent()) {
            PromoContent promoContent = promoContentOpt.get();
            return Single.zip(
                    getPromoContentAssets(promoContent).toList(),
                    getPromoContentBundles(promoContent).toList(),
                    (assets, contentBundles) -> attachPromoContentDetails(promoContent, promoContentOpt,
                            assets, contentBundles)
            );
        } else {
            return Single.just(promoContentOpt);
        }
    }

    /**
     * Fills the existing promo object in place and returns the same Optional that wrapped it.
     */
    private static Optional<PromoContent> attachPromoContentDetails(PromoContent promoContent, Optional<PromoContent> promoContentOpt, List assets, List contentBundles) throws Exception {
        promoContent.setAssets(assets);
        promoContent.setChapters(contentBundles);
        return promoContentOpt;
    }

    /**
     * Retrieves issue thumbnails
     */
    public Observable<ResourceEntry> getIssueThumbnails(Issue issue) {
        return queryAllAsync(db -> queryIssueThumbnails(issue, db), ResourceEntry::new);
    }

    private static Cursor queryIssueThumbnails(Issue issue, SupportSQLiteDatabase db) throws Exception {
        return db.query(buildSelectWhereQuery("thumbnails", "issue_id"), toArgs(issue.getId()));
    }

    /**
     * Retrieves publication thumbnails
     */
    public Observable<ResourceEntry> getPublicationThumbnails(Publication2 publication) {
        return queryAllAsync(db -> queryPublicationThumbnails(publication, db), ResourceEntry::new);
    }

    private static Cursor queryPublicationThumbnails(Publication2 publication, SupportSQLiteDatabase db) throws Exception {
        return db.query(buildSelectWhereQuery("thumbnails", "publication_id"), toArgs(publication.getId()));
    }

    public Single<TocSettings> getTocSettings(Publication2 publication) {
        // A missing row yields a default TocSettings. More than one row for a publication ends the
        // Single with an error.
        return queryAllAsync(db -> queryTocSettings(publication, db),
                TocSettings::new)
                .single(new TocSettings());
    }

    private static Cursor queryTocSettings(Publication2 publication, SupportSQLiteDatabase db) throws Exception {
        return db.query(buildSelectWhereQuery("toc_settings", "publication_id"), toArgs(publication.getId()));
    }


    /**
     * Retrieves issue properties
     */
    public Observable<Property2> getIssueProperties(Issue issue) {
        return queryAllAsync(db -> queryIssueProperties(issue, db), Property2::new);
    }

    private static Cursor queryIssueProperties(Issue issue, SupportSQLiteDatabase db) throws Exception {
        return db.query(buildSelectWhereQuery("properties", "issue_id"), toArgs(issue.getId()));
    }

    /**
     * Retrieves publication properties
     */
    public Observable<Property2> getPublicationProperties(Publication2 publication) {
        return queryAllAsync(db -> queryPublicationProperties(publication, db), Property2::new);
    }

    private static Cursor queryPublicationProperties(final Publication2 publication, SupportSQLiteDatabase db) throws Exception {
        return db.query(
                buildSelectWhereQuery("properties", "publication_id"),
                toArgs(publication.getId())
        );
    }

    public Observable<Property2> getSubscriptionProperties(Subscription subscription) {
        return queryAllAsync(db -> querySubscriptionProperties(subscription, db), Property2::new);
    }

    private static Cursor querySubscriptionProperties(Subscription subscription, SupportSQLiteDatabase db) throws Exception {
        return db.query(
                buildSelectWhereQuery("properties", "subscription_id"),
                toArgs(subscription.getId())
        );
    }


    public Observable<Property2> getCategoryProperties(Category category) {
        return queryAllAsync(db -> queryCategoryProperties(category, db), Property2::new);
    }

    private static Cursor queryCategoryProperties(Category category, SupportSQLiteDatabase db) throws Exception {
        return db.query(buildSelectWhereQuery("properties", "category_id"),
                toArgs(category.getId())
        );
    }

    /**
     * Retrieves issue assets
     */
    public Observable<com.raltalor.purple.android.kiosk.purple.model.catalog.Asset> getIssueAssets(Issue issue) {
        return queryAllAsync(db -> queryIssueAssets(issue, db), com.raltalor.purple.android.kiosk.purple.model.catalog.Asset::new);
    }

    private static Cursor queryIssueAssets(Issue issue, SupportSQLiteDatabase db) throws Exception {
        return db.query(buildSelectWhereQuery("assets", "issue_id"), toArgs(issue.getId()));
    }

    /**
     * Retrieves preview issue assets
     */
    public Observable<com.raltalor.purple.android.kiosk.purple.model.catalog.Asset> getPreviewIssueAssets(Issue2 previewIssue) {
        return queryAllAsync(db -> queryPreviewIssueAssets(previewIssue, db), com.raltalor.purple.android.kiosk.purple.model.catalog.Asset::new);
    }

    private static Cursor queryPreviewIssueAssets(Issue2 previewIssue, SupportSQLiteDatabase db) throws Exception {
        return db.query(buildSelectWhereQuery("assets", "preview_issue_id"), toArgs(previewIssue.getId()));
    }

    /**
     * Retrieves promo content assets
     */
    public Observable<com.raltalor.purple.android.kiosk.purple.model.catalog.Asset> getPromoContentAssets(PromoContent promoContent) {
        return queryAllAsync(db -> queryPromoContentAssets(promoContent, db), com.raltalor.purple.android.kiosk.purple.model.catalog.Asset::new);
    }

    private static Cursor queryPromoContentAssets(PromoContent promoContent, SupportSQLiteDatabase db) throws Exception {
        return db.query(buildSelectWhereQuery("assets", "promo_content_id"), toArgs(promoContent.getId()));
    }

    /**
     * Retrieves issue content-bundles
     */
    public Observable<Chapter> getIssueContentBundles(Issue issue) {
        return queryAllAsync(db -> queryIssueContentBundles(issue, db), Chapter::new);
    }

    private static Cursor queryIssueContentBundles(Issue issue, SupportSQLiteDatabase db) throws Exception {
        return db.query(buildSelectWhereQuery("content_bundles", "issue_id"), toArgs(issue.getId()));
    }

    /**
     * Retrieves preview issue content-bundles
     */
    public Observable<Chapter> getPreviewIssueContentBundles(Issue2 previewIssue) {
        return queryAllAsync(db -> queryPreviewIssueContentBundles(previewIssue, db), Chapter::new);
    }

    private static Cursor queryPreviewIssueContentBundles(Issue2 previewIssue, SupportSQLiteDatabase db) throws Exception {
        return db.query(buildSelectWhereQuery("content_bundles", "preview_issue_id"), toArgs(previewIssue.getId()));
    }

    /**
     * Retrieves promo-content content-bundles
     */
    public Observable<Chapter> getPromoContentBundles(PromoContent promoContent) {
        return queryAllAsync(db -> queryPromoContentBundles(promoContent, db), Chapter::new);
    }

    private static Cursor queryPromoContentBundles(PromoContent promoContent, SupportSQLiteDatabase db) throws Exception {
        return db.query(buildSelectWhereQuery("content_bundles", "promo_content_id"), toArgs(promoContent.getId()));
    }

    public Single<List<Category>> getCategories() {
        // Properties for each category load concurrently, so the list order can differ from the
        // DAO's before grouping.
        return database.getKioskDao()
                .getAll()
                .flattenAsObservable(categories -> categories)
                .flatMap(this::getCategoryDetails)
                .toList()
                .map(SqliteKioskRepository::groupCategories);
    }

    /**
     * Nests each category into its parent's children and returns the top-level categories.
     * Categories whose parent is unknown are dropped.
     */
    private static List<Category> groupCategories(List<Category> categories) throws Exception {
        // If two categories share an id, the later one in the list wins this map. Children of that
        // id then attach only to that later instance.
        Map<String, Category> categoriesById = CollectionsKt.associateBy(categories, Category::getId);
        // Sized for the worst case, where every category is a root.
        List<Category> rootCategories = new ArrayList<>(categories.size());
        for (Category category : categories) {
            String parentId = category.getParentId();
            // TextUtils.isEmpty treats both null and "" as no parent, so such a category becomes a
            // root.
            if (TextUtils.isEmpty(parentId)) {
                rootCategories.add(category);
                continue;
            }
            Category parent = categoriesById.get(parentId);
            // A child whose parentId matches no loaded category is left out of the result
            // entirely.
            if (parent != null) {
                parent.getSubCategories().add(category);
            }
        }
        return rootCategories;
    }

    private <T> ObservableSource<T> executeInTransactionAsync(Function<SupportSQLiteDatabase, T> executeQueries) throws Exception {
        return Observable.fromCallable(() -> executeInTransaction(executeQueries));
    }

    /**
     * Defer makes each subscription run its own transaction. The single-thread scheduler keeps
     * these transactions from overlapping one another.
     */
    @Override
    public <T> Observable<T> queryList(Function<SupportSQLiteDatabase, T> executeQueries) {
        // Delay the emission of results until subscribe, and run the transaction on the single
        // scheduler to ensure all transactions are run on the same thread
        return Observable.defer(() -> executeInTransactionAsync(executeQueries))
                .subscribeOn(singleThreadScheduler);
    }

    /**
     * The transaction commits only if executeQueries returns normally. If it throws,
     * endTransaction in the finally block rolls back and the exception reaches the subscriber.
     */
    private <T> T executeInTransaction(Function<SupportSQLiteDatabase, T> executeQueries) throws Exception {
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            T result = executeQueries.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Opens no transaction of its own. Only the first row is read. An empty result returns null,
     * and the cursor is closed even when processRow throws.
     */
    @Override
    public <T> T runInTransaction(Function<SupportSQLiteDatabase, Cursor> executeQuery,
                                  Function<ContentValues, T> processRow) throws Exception {
        try (Cursor cursor = executeQuery.apply(database.getOpenHelper().getReadableDatabase())) {
            ContentValues values = new ContentValues(cursor.getColumnCount());
            // Only the first row is converted. Any further rows are ignored.
            if (cursor.moveToFirst()) {
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                return processRow.apply(values);
            }
            return null;
        }
    }

    public <T> List<T> queryAll(Function<SupportSQLiteDatabase, Cursor> executeQuery,
                                Function<ContentValues, T> processRow) throws Exception {
        try (Cursor cursor = executeQuery.apply(database.getOpenHelper().getReadableDatabase())) {
            // Sized from getCount, so the list does not grow while rows are read.
            List<T> list = new ArrayList<>(cursor.getCount());
            // One ContentValues instance is refilled for every row, so processRow must copy what
            // it needs and never keep the instance itself; the next row overwrites its columns.
            ContentValues values = new ContentValues(cursor.getColumnCount());
            while (cursor.moveToNext()) {
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                list.add(processRow.apply(values));
            }
            return list;
        }
    }

    /**
     * Cold: every subscription runs the query again. All reads share the two-thread query pool, so
     * nested detail queries take turns on those two threads.
     */
    private <T> Observable<T> queryAllAsync(Function<SupportSQLiteDatabase, Cursor> executeQuery,
                                            Function<ContentValues, T> processRow) {
        // Delay the emission of results until subscribe, and run the query on the query scheduler
        return Observable.defer(() -> streamQueryResults(executeQuery, processRow))
                .subscribeOn(queryScheduler);
    }

    private <T> ObservableSource<T> streamQueryResults(Function<SupportSQLiteDatabase, Cursor> executeQuery,
                                                       Function<ContentValues, T> processRow) throws Exception {
        // The whole result is read into a list before anything is emitted, so the cursor is
        // already closed when downstream operators see the rows.
        return Observable.fromCallable(() -> queryResults(executeQuery, processRow))
                .flatMap(Observable::fromIterable);
    }

    private <T> List<T> queryResults(Function<SupportSQLiteDatabase, Cursor> executeQuery,
                                     Function<ContentValues, T> processRow) throws Exception {
        return queryAll(executeQuery, processRow);
    }

    private Observable<Publication2> loadPublicationDetails(final Publication2 publication) {
        // Each of the five sources emits exactly one value, so zip fires once per publication. An
        // error in any child query fails the publication and the whole catalog. The issue list is
        // passed to setCategories.
        return Observable.zip(
                getIssues(publication).toList().toObservable(),
                getSubscriptions(publication).toList().toObservable(),
                getPublicationProperties(publication).toList().toObservable(),
                getPublicationThumbnails(publication).toList().toObservable(),
                getTocSettings(publication).toObservable(),
                (List issues,
                 List subscriptions,
                 List properties,
                 List thumbnails,
                 TocSettings tocSettings) -> {

                    publication.setCategories(issues);
                    publication.setSubscriptions(subscriptions);
                    publication.setProperties(properties);
                    publication.setThumbnails(thumbnails);
                    publication.setSettings(tocSettings);

                    return publication;
                });
    }

    /**
     * Builds publication details including issues, subscriptions, properties, thumbnails, and TOC settings.
     *
     * @param publication The publication for which details are being built.
     * @param limit       The maximum number of issues to be fetched.
     */
    private Observable<Publication2> buildPublicationDetailsWithLimit(Publication2 publication, int limit) {
        // Same as loadPublicationDetails, except that issues are capped by limit and ordered
        // newest first.
        return Observable.zip(
                getIssuesWithLimit(publication, limit).toList().toObservable(),
                getSubscriptions(publication).toList().toObservable(),
                getPublicationProperties(publication).toList().toObservable(),
                getPublicationThumbnails(publication).toList().toObservable(),
                getTocSettings(publication).toObservable(),
                (List issues,
                 List subscriptions,
                 List properties,
                 List thumbnails,
                 TocSettings tocSettings) -> {

                    publication.setCategories(issues);
                    publication.setSubscriptions(subscriptions);
                    publication.setProperties(properties);
                    publication.setThumbnails(thumbnails);
                    publication.setSettings(tocSettings);

                    return publication;
                });
    }

    private Observable<Issue> getIssueDetails(final Issue issue) {
        // The preview lookup uses this issue's id as issue_id in preview_issues. Its absence
        // becomes null on the issue.
        return Observable.zip(
                getIssueProperties(issue).toList().toObservable(),
                getIssueThumbnails(issue).toList().toObservable(),
                getIssueContentBundles(issue).toList().toObservable(),
                getIssueAssets(issue).toList().toObservable(),
                getPreviewIssue(issue.getId())
                        .map(Optional::of)
                        // Fall back to an absent Optional when there is no preview issue
                        .toSingle(Optional.absent())
                        .toObservable(),
                (List properties,
                 List thumbnails,
                 List contentBundles,
                 List assets,
                 Optional<Issue2> previewIssue) -> {

                    issue.setProperties(properties);
                    issue.setThumbnails(thumbnails);
                    issue.setChapters(contentBundles);
                    issue.setAssets(assets);
                    issue.setPreviewIssue(previewIssue.orNull());

                    return issue;
                }
        );
    }

    private Observable<Issue2> getPreviewIssueDetails(Issue2 previewIssue) {
        // Both lists must finish before the preview issue is emitted. An error in either drops it
        // from getPreviewIssue.
        return Observable.zip(
                getPreviewIssueContentBundles(previewIssue).toList().toObservable(),
                getPreviewIssueAssets(previewIssue).toList().toObservable(),
                (List contentBundles,
                 List assets) -> {

                    previewIssue.setChapters(contentBundles);
                    previewIssue.setAssets(assets);

                    return previewIssue;
                });
    }

    private Observable<Subscription> getSubscriptionDetails(Subscription subscription) {
        // Properties are collected into one list first, so the subscription is emitted once with
        // all of them set.
        return getSubscriptionProperties(subscription)
                .toList()
                .toObservable()
                .flatMap(properties -> {

                    subscription.setProperties(properties);

                    return Observable.just(subscription);
                });
    }

    /**
     * Retrieves the details of a category.
     *
     * @param category The category for which details are required.
     * @return An observable that emits the specified category with its details applied.
     */
    private Observable<Category> getCategoryDetails(Category category) {
        // Retrieve category properties
        return getCategoryProperties(category)
                // Collect the properties into a list
                .toList()
                .toObservable()
                // Apply details to the category
                .flatMap(properties -> applyCategoryDetails(category, properties));
    }

    /**
     * Applies the retrieved details to the category.
     *
     * @param category   The category to which details are applied.
     * @param properties The list of properties associated with the category.
     * @return An observable that emits the updated category.
     */
    private static ObservableSource<Category> applyCategoryDetails(Category category, List properties) throws Exception {
        // Set properties to the category
        category.setProperties(properties);
        // Return updated category wrapped in an observable
        return Observable.just(category);
    }

    private static String buildSelectAllQuery(final String table) {
        // The table name is formatted into the SQL text. Only constant names reach it, and values
        // go through bind arguments.
        return String.format("SELECT * FROM %s", table);
    }

    private static String buildSelectWhereQuery(final String table, final String column) {
        // One equality filter bound as ?. Example: ("issues", "publication_id") gives "SELECT *
        // FROM issues WHERE publication_id = ?".
        return String.format("SELECT * FROM %s WHERE %s = ?", table, column);
    }

    /**
     * Turns the arguments into the bind array. A single id becomes a one-element array matching
     * the one ? in buildSelectWhereQuery.
     */
    private static Object[] toArgs(final Object... args) {
        return args;
    }

}
