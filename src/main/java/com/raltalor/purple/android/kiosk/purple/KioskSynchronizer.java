/*
 * Mirrors a downloaded catalog into local SQLite tables: publications with their issues,
 * thumbnails, content bundles, assets, properties, preview issues, subscriptions and
 * table-of-contents settings, plus promo content and a category tree. Both entry points hand a
 * lambda to the KioskStore's queryList, which supplies the database the lambda writes to.
 * Top-level rows are upserted, while child rows are mostly replaced by deleting everything under
 * the parent id and inserting the catalog's list again. Stale rows are removed through RxJava
 * chains over fully read cursor results, subscribed blocking so every delete finishes before the
 * next write. Removed promo content, issues and previews are collected in a SynchronizationResult.
 * Subclasses decide which stale issues and publications may be removed and can hook the start and
 * end of a run.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v4.util.Pair;

import com.google.common.base.Optional;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Asset;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Category;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Chapter;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Property2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.PromoContent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.ResourceEntry;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;
import com.raltalor.purple.android.kiosk.purple.model.catalog.TocSettings;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the two removal predicates and the store; one ContentValues instance is passed
 * down each run and refilled before every insert or update.
 */
public abstract class KioskSynchronizer {

    /**
     * Collects the entities removed during one synchronize run, in the order they were removed.
     */
    public static class SynchronizationResult {

        /**
         * Duplicates are kept, and the order of addition is the order reported.
         */
        private final List<Publication> mDeletedIssues = new ArrayList<>();

        public void addDeletedIssue(Publication issue) {
            mDeletedIssues.add(issue);
        }

        public List<Publication> getDeletedIssues() {
            // Read-only view over the live list, so later additions still show through it.
            return Collections.unmodifiableList(mDeletedIssues);
        }

        @Override
        public String toString() {
            // The fixed locale keeps the text the same whatever the device locale is.
            return String.format(
                    Locale.ENGLISH,
                    "SynchronizationResult{mDeletedIssues=%s}",
                    mDeletedIssues);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SynchronizationResult that = (SynchronizationResult) o;
            // Equal only when both lists hold equal elements in the same order.
            return mDeletedIssues.equals(that.mDeletedIssues);
        }

        @Override
        public int hashCode() {
            return mDeletedIssues.hashCode();
        }

    }

    private static final Logger sLogger = LoggerFactory.getLogger(KioskSynchronizer.class);

    /**
     * Set once in the constructor; every database pass goes through its queryList.
     */
    protected final KioskStore mTransactionRunner;

    /**
     * Decides whether an issue that is stored but no longer in the catalog gets deleted; issues
     * that fail it keep their rows.
     */
    protected abstract boolean shouldSyncIssue(Issue issue);

    /**
     * Decides whether a stored publication missing from the catalog is considered for deletion.
     */
    protected abstract boolean shouldSyncPublication(Publication2 publication);

    protected KioskSynchronizer(KioskStore storeHelper) {
        mTransactionRunner = storeHelper;
    }

    /**
     * Cold stream: nothing runs until subscription, and each subscription starts a fresh run that
     * emits one result and completes, or fails with a KioskException.
     */
    public Observable<SynchronizationResult> synchronize(final Catalog catalog) {

        return Observable.create(emitter -> runSynchronization(catalog, emitter));
    }

    /**
     * Order is onSyncStarted, database work, onSyncFinished, then the result is emitted. Only
     * RuntimeException is caught and wrapped; checked exceptions leave the create lambda, where
     * RxJava passes them to onError unwrapped.
     */
    private void runSynchronization(
            Catalog catalog,
            ObservableEmitter emitter) throws Exception {

        try {
            sLogger.debug("Kiosk synchronization started");
            SynchronizationResult result = new SynchronizationResult();
            onSyncStarted();
            // Errors raised inside the database work go to logSyncError instead of propagating, so
            // the catch below does not see them and the result is still emitted with whatever it
            // holds.
            syncWithResult(catalog, result);
            onSyncFinished();
            emitter.onNext(result);
            emitter.onComplete();
            sLogger.debug("Kiosk synchronization finished");
        } catch (RuntimeException e) {
            sLogger.error("Error: {}", e.getMessage(), e);
            // The cause is kept inside KioskException so subscribers can inspect the underlying
            // failure.
            emitter.onError(new KioskException(e));
        }
    }

    /**
     * Runs on the subscribing thread before any database work.
     */
    protected void onSyncStarted() {
        // do nothing - meant to be overridden
    }

    /**
     * Runs after the database work and before the result reaches the subscriber.
     */
    protected void onSyncFinished() {
        // do nothing - meant to be overridden
    }

    /**
     * Blocks the caller until done. Unlike synchronize it touches no promo content, removes no
     * missing publications or stale issues, and returns no result.
     */
    public void synchronizeBlocking(final Catalog catalog) {

        Observable<Optional> transaction = mTransactionRunner.queryList(db -> syncInTransaction(catalog, db));

        transaction.blockingSubscribe();
    }

    /**
     * Upserts publications and their children with both removal steps turned off, then rebuilds
     * categories; the result object is filled but thrown away.
     */
    private Optional syncInTransaction(
            Catalog catalog,
            SupportSQLiteDatabase db) throws Exception {

        final ContentValues values = new ContentValues();
        final SynchronizationResult result = new SynchronizationResult();
        syncPublicationListWithOptions(result, db, values, catalog.getPublications(), false, false);
        syncCategories(result, db, values, catalog.getEntries());
        // The absent Optional only gives the lambda a return value; it carries no data.
        return Optional.absent();
    }

    /**
     * The result is filled in place by the lambda, so after blockingSubscribe returns it holds
     * every removed entity.
     */
    private void syncWithResult(
            final Catalog catalog,
            final SynchronizationResult result) {

        Observable<Optional> transaction = mTransactionRunner.queryList(db ->
                syncInTransactionWithResult(catalog, result, db));

        transaction.blockingSubscribe(b -> ignoreResult(b), e -> logSyncError(e));
    }

    /**
     * Order matters: promo content first, then publications with their issues and stale-entity
     * removal, then the category tree.
     */
    private Optional syncInTransactionWithResult(final Catalog catalog, final SynchronizationResult result, SupportSQLiteDatabase db) throws Exception {

        final ContentValues values = new ContentValues();
        syncPromoContent(db, catalog.getPromo(), values, result);
        syncPublicationList(result, db, values, catalog.getPublications());
        syncCategories(result, db, values, catalog.getEntries());
        return Optional.absent();
    }

    /**
     * Only logs; the run carries on as if it had succeeded.
     */
    private static void logSyncError(Throwable e) throws Exception {
        sLogger.warn("Error during synchronization: {}", e.getMessage(), e);
    }

    /**
     * With promo in the catalog, stored promo rows whose version differs are deleted together with
     * their bundles and assets, and the catalog promo is then upserted with its children. Without
     * promo, every stored promo row and its children are deleted and each one is recorded in the
     * result.
     */
    private void syncPromoContent(
            final SupportSQLiteDatabase db,
            final PromoContent promoContent,
            final ContentValues values,
            final SynchronizationResult result) {

        if (promoContent != null) {

            // All promo rows are read and the cursor is closed before any delete. Example: stored
            // version 3 against catalog version 4 deletes that row, its content_bundles and
            // assets, then the upsert below writes it again. blockingSubscribe makes this finish
            // before the upsert.
            queryMapped(() -> queryPromoContents(db), PromoContent::new)
                    .filter(existingPromoContent -> isPromoContentChanged(promoContent, existingPromoContent))
                    .flatMap(existingPromoContent -> matchPromoContentRow(db, existingPromoContent))
                    .blockingSubscribe(promoContent1 -> deletePromoContentRelations(db, promoContent1),
                            e -> rethrowPromoError(e));

            // fillValues writes the promo's columns into the shared values before the upsert uses
            // them.
            promoContent.fillValues(values);
            upsertRow(db, "promo_contents", values, "id", promoContent.getId());
            // Each chapter gets the promo id before it is filled, so its content_bundles row
            // points at this promo.
            for (Chapter chapter : promoContent.getChapters()) {
                chapter.setPromoContentId(promoContent.getId());
                chapter.fillValues(values);
                upsertRow(db, "content_bundles", values, "id",
                          chapter.getId());
            }
            // Assets are linked to the promo the same way before their upsert.
            for (Asset asset : promoContent.getAssets()) {
                asset.setPromoContentId(promoContent.getId());
                asset.fillValues(values);
                upsertRow(db, "assets", values, "id", asset.getId());
            }
        } else {
            // Only this branch records the removed promo content in the result.
            queryMapped(() -> queryPromoContentsForSync(db), PromoContent::new)
                    .flatMap(existingPromoContent -> matchPromoContent(db, existingPromoContent))
                    .blockingSubscribe(promoContent1 -> deletePromoContentRelationsWithResult(db, result, promoContent1),
                            e -> rethrowPromoSyncError(e));
        }
    }

    /**
     * Reads every stored promo row; no selection arguments.
     */
    private static Cursor queryPromoContents(SupportSQLiteDatabase db) throws Exception {
        return db.query(selectAllFrom("promo_contents"), null);
    }

    private static boolean isPromoContentChanged(PromoContent promoContent, PromoContent existingPromoContent) throws Exception {
        // Only the version is compared, so a stored row with the same version counts as unchanged
        // whatever its id.
        return existingPromoContent.getVersion() != promoContent.getVersion();
    }

    /**
     * Despite the name, this deletes the promo_contents row with that id, then passes the promo on
     * once, even when zero rows were removed.
     */
    private static ObservableSource<PromoContent> matchPromoContentRow(SupportSQLiteDatabase db, PromoContent promoContent) throws Exception {
        return countRows(db, "promo_contents", equalsPlaceholder("id"), promoContent.getId())
                .flatMap(count -> Observable.just(promoContent));
    }

    /**
     * Removes the children that point at the promo; its own row was already deleted upstream.
     */
    private static void deletePromoContentRelations(SupportSQLiteDatabase db, PromoContent promoContent1) throws Exception {
        deleteRows(db, "content_bundles", equalsPlaceholder("promo_content_id"), promoContent1.getId());
        deleteRows(db, "assets", equalsPlaceholder("promo_content_id"), promoContent1.getId());
    }

    /**
     * Turns the stream failure into an unchecked exception raised from the error callback.
     */
    private static void rethrowPromoError(Throwable e) throws Exception {
        throw new RuntimeException(e);
    }

    private static Cursor queryPromoContentsForSync(SupportSQLiteDatabase db) throws Exception {
        return db.query(selectAllFrom("promo_contents"), null);
    }

    /**
     * Deletes the stored promo row by id and emits the promo exactly once, because countRows emits
     * a single count.
     */
    private static ObservableSource<PromoContent> matchPromoContent(SupportSQLiteDatabase db, PromoContent promoContent) throws Exception {
        return countRows(db, "promo_contents", equalsPlaceholder("id"), promoContent.getId())
                .flatMap(count -> Observable.just(promoContent));
    }

    /**
     * Same child cleanup as the changed-version case, and the removal is also recorded.
     */
    private static void deletePromoContentRelationsWithResult(SupportSQLiteDatabase db, SynchronizationResult result, PromoContent promoContent1) throws Exception {
        deleteRows(db, "content_bundles", equalsPlaceholder("promo_content_id"), promoContent1.getId());
        deleteRows(db, "assets", equalsPlaceholder("promo_content_id"), promoContent1.getId());
        result.addDeletedIssue(promoContent1);
    }

    private static void rethrowPromoSyncError(Throwable e) throws Exception {
        throw new RuntimeException(e);
    }

    /**
     * Full mode: publications missing from the catalog and stale issues are both removed.
     */
    private void syncPublicationList(
            SynchronizationResult result,
            SupportSQLiteDatabase db,
            ContentValues values,
            List<Publication2> publications) {

        syncPublicationListWithOptions(result, db, values, publications, true, true);
    }

    /**
     * Ids are gathered while upserting, and removal runs only after every catalog publication is
     * written. The set absorbs duplicate ids; with an empty list and deleteMissing set, every
     * stored publication is a removal candidate.
     */
    private void syncPublicationListWithOptions(SynchronizationResult result, SupportSQLiteDatabase db, ContentValues values, List<Publication2> publications, boolean deleteMissing, boolean syncIssues) {
        Set<String> mSyncedPublicationIds = new HashSet<>(publications.size());
        for (Publication2 publication : publications) {
            syncPublication(db, mSyncedPublicationIds, publication, values, result, syncIssues);
        }

        if (deleteMissing) {
            deletePublicationsNotIn(db, mSyncedPublicationIds, result);
        }
    }

    /**
     * The id is recorded before any write. The publication row is upserted, then its issues,
     * subscriptions, properties and TOC settings are written in that order.
     */
    protected void syncPublication(
            final SupportSQLiteDatabase db,
            final Set<String> mSyncedPublicationIds,
            final Publication2 publication,
            final ContentValues values,
            final SynchronizationResult result,
            final boolean syncIssues) {

        final String publicationId = publication.getId();

        mSyncedPublicationIds.add(publicationId);

        publication.fillValues(values);
        upsertRow(db, "publications", values, "id", publicationId);

        syncPublicationIssues(db, publication, values, result, syncIssues);
        syncSubscriptions(db, publication, values);
        syncPublicationProperties(db, publication, values);
        syncTocSettings(db, publication, values);
    }

    /**
     * Every issue in getCategories is upserted and its id recorded. With syncIssues set, stored
     * issues of this publication that were not recorded and pass shouldSyncIssue are deleted with
     * their dependents and added to the result.
     */
    private void syncPublicationIssues(final SupportSQLiteDatabase db, final Publication2 publication, final ContentValues values, final SynchronizationResult result, final boolean syncIssues) {

        final String publicationId = publication.getId();
        final List<String> processedIssues = new ArrayList<>();

        for (final Issue issue : publication.getCategories()) {
            syncIssue(db, publication, processedIssues, issue, values, result);
        }

        if (syncIssues) {

            // Stored issues are read in full first; the recorded-id check is a linear list search
            // for each issue.
            loadIssuesOfPublication(db, publicationId)
                    .filter(issue -> !processedIssues.contains(issue.getId()))
                    .filter(this::shouldSyncIssue)
                    .flatMap(issue -> syncIssueDependents(db, result, issue))
                    .blockingSubscribe(result::addDeletedIssue, e -> rethrowIssueError(e));
        }
    }

    /**
     * concat subscribes to each source only after the previous one completes, so deletes run in
     * order: thumbnails, bundles, assets, properties, preview with its children, then the issue
     * row. The summed count is dropped and the issue is emitted once, since every countRows step
     * emits one value.
     */
    private ObservableSource<Issue> syncIssueDependents(SupportSQLiteDatabase db, SynchronizationResult result, Issue issue) throws Exception {
        return Observable.concat(Arrays.asList(
                    countThumbnailsOfIssue(db, issue),
                    countContentBundlesOfIssue(db, issue),
                    countAssetsOfIssue(db, issue),
                    countPropertiesOfIssue(db, issue),
                    syncIssuePreview(db, issue, result),
                    countIssueRows(db, issue)))
            .reduce((a, b) -> a + b)
            .flatMapObservable(totalChanges -> Observable.just(issue));
    }

    /**
     * Lets the stream failure leave the blocking subscriber as an unchecked exception.
     */
    private static void rethrowIssueError(Throwable e) throws Exception {
        throw new RuntimeException(e);
    }

    /**
     * Deletes the issue row, keyed by getId2 instead of getId.
     */
    private Observable<Integer> countIssueRows(SupportSQLiteDatabase db, Issue issue) {
        return countRows(db, "issues", "id = ?", issue.getId2());
    }

    /**
     * Each stored preview of the issue is linked back to it with setPublication, then deleted with
     * its children, recorded, and its deleted-row count emitted.
     */
    private Observable<Integer> syncIssuePreview(final SupportSQLiteDatabase db, final Issue issue, final SynchronizationResult result) {

        return queryMapped(() -> queryPreviewOfIssue(db, issue), Issue2::new)
                .doOnNext(issue2 -> issue2.setPublication(issue))
                .flatMap(issue2 -> syncPreviewIssue(db, result, issue2));
    }

    /**
     * Matches preview rows on issue_id using the issue's getId2.
     */
    private static Cursor queryPreviewOfIssue(SupportSQLiteDatabase db, Issue issue) throws Exception {
        return db.query(selectWhereEquals("preview_issues", "issue_id"), toArray(issue.getId2()));
    }

    /**
     * Deletes the preview's bundles, assets and row in sequence and sums the counts from 0; for
     * example 2 + 1 + 1 emits 4. The recording happens when the sum is ready, before the count
     * moves downstream.
     */
    private ObservableSource<Integer> syncPreviewIssue(final SupportSQLiteDatabase db, final SynchronizationResult result, final Issue2 issue2) throws Exception {
        return Observable.concat(
                countContentBundlesOfPreview(db, issue2),
                countAssetsOfPreview(db, issue2),
                countPreviewIssueRows(db, issue2))
                .reduce(0, (a, b) -> a + b)
                .zipWith(Single.just(issue2), Pair::create)
                .flatMapObservable(pair -> {
                    result.addDeletedIssue(pair.second);
                    return Observable.just(pair.first);
                });
    }

    /**
     * Deletes the preview_issues row with the given id.
     */
    private Observable<Integer> countPreviewIssueRows(SupportSQLiteDatabase db, Issue2 issue2) {
        return countRows(db, "preview_issues", equalsPlaceholder("id"), issue2.getId());
    }

    /**
     * Deletes assets whose issue_id equals the issue's getId.
     */
    private Observable<Integer> countAssetsOfIssue(SupportSQLiteDatabase db, Issue issue) {
        return countRows(db, "assets", equalsPlaceholder("issue_id"), issue.getId());
    }

    /**
     * Deletes assets attached to the preview by its id.
     */
    private Observable<Integer> countAssetsOfPreview(SupportSQLiteDatabase db, Issue2 issue2) {
        return countRows(db, "assets", equalsPlaceholder("preview_issue_id"), issue2.getId());
    }

    /**
     * Deletes content bundles keyed by the issue's getId.
     */
    private Observable<Integer> countContentBundlesOfIssue(SupportSQLiteDatabase db, Issue issue) {
        return countRows(db, "content_bundles", equalsPlaceholder("issue_id"), issue.getId());
    }

    /**
     * Deletes content bundles attached to the preview by its id.
     */
    private Observable<Integer> countContentBundlesOfPreview(SupportSQLiteDatabase db, Issue2 issue2) {
        return countRows(db, "content_bundles", equalsPlaceholder("preview_issue_id"), issue2.getId());
    }

    /**
     * The id is recorded first so the later stale-issue sweep skips this issue. The issue is tied
     * to its publication, upserted, and its thumbnails, bundles, assets, properties and preview
     * are then rewritten.
     */
    protected void syncIssue(
            SupportSQLiteDatabase db,
            Publication2 publication,
            List<String> processedIssues,
            Issue issue,
            ContentValues values,
            SynchronizationResult result) {

        processedIssues.add(issue.getId());

        issue.setPublicationId(publication.getId());
        issue.fillValues(values);
        upsertRow(db, "issues", values, "id", issue.getId());

        syncIssueThumbnails(db, issue, values);
        syncIssueContentBundles(db, issue, values);
        syncIssueAssets(db, issue, values);
        syncIssueProperties(db, issue, values);
        syncPreviewOfIssue(db, issue, values, result);
    }

    /**
     * Follows the same version-check-then-upsert pattern as promo content, but scoped to the
     * issue: stored previews are found by the issue's getId2, while the upsert keys on the
     * preview's own id.
     */
    private void syncPreviewOfIssue(final SupportSQLiteDatabase db, final Issue issue, final ContentValues values, final SynchronizationResult result) {

        final Issue2 issue2 = issue.getPreviewIssue();

        if (issue2 != null) {

            // Any stored preview with a different version has its row deleted upstream and its
            // bundles and assets deleted here, then it is recorded, all before the upsert.
            queryMapped(() -> queryPreviewsOfIssue(db, issue), Issue2::new)
                    .filter(actualIssue2 -> isPreviewChanged(issue2, actualIssue2))
                    .flatMap(existingPromoContent -> matchPreviewIssueRow(db, existingPromoContent))
                    .blockingSubscribe(issue2_ -> deletePreviewRelations(db, issue, result, issue2_),
                            e -> rethrowPreviewError(e));

            // Written after the blocking cleanup above, so freshly upserted children cannot be
            // deleted by it.
            issue2.fillValues(values);
            upsertRow(db, "preview_issues", values, "id", issue2.getId());
            // Chapters and assets are linked to the preview id before they are filled.
            for (Chapter chapter : issue2.getChapters()) {
                chapter.setPreviewIssueId(issue2.getId());
                chapter.fillValues(values);
                upsertRow(db, "content_bundles", values, "id", chapter.getId());
            }
            for (Asset asset : issue2.getAssets()) {
                asset.setPreviewIssueId(issue2.getId());
                asset.fillValues(values);
                upsertRow(db, "assets", values, "id", asset.getId());
            }
        } else {

            // No preview in the catalog: each stored preview of this issue is deleted with its
            // children and recorded.
            queryMapped(() -> queryPreviewsOfIssueForSync(db, issue), Issue2::new)
                .flatMap(issue2_ -> matchPreviewIssue(db, issue2_))
                .blockingSubscribe(issue2_ -> deletePreviewRelationsForSync(db, issue, result, issue2_),
                        e -> rethrowPreviewSyncError(e));
        }
    }

    private static Cursor queryPreviewsOfIssue(SupportSQLiteDatabase db, Issue issue) throws Exception {
        return db.query(selectWhereEquals("preview_issues", "issue_id"), toArray(issue.getId2()));
    }

    /**
     * Any version difference counts as a change; ids are not compared.
     */
    private static boolean isPreviewChanged(Issue2 issue2, Issue2 actualIssue2) throws Exception {
        return actualIssue2.getVersion() != issue2.getVersion();
    }

    /**
     * Deletes the stored preview row, then emits the preview once for the child cleanup.
     */
    private ObservableSource<Issue2> matchPreviewIssueRow(SupportSQLiteDatabase db, Issue2 issue2) throws Exception {

        return countPreviewIssueRows(db, issue2)
                    .flatMap(count -> Observable.just(issue2));
    }

    /**
     * Links the preview back to its issue before it is recorded.
     */
    private static void deletePreviewRelations(SupportSQLiteDatabase db, Issue issue, SynchronizationResult result, Issue2 issue2) throws Exception {
        deleteRows(db, "content_bundles", equalsPlaceholder("preview_issue_id"), issue2.getId());
        deleteRows(db, "assets", equalsPlaceholder("preview_issue_id"), issue2.getId());
        issue2.setPublication(issue);
        result.addDeletedIssue(issue2);
    }

    private static void rethrowPreviewError(Throwable e) throws Exception {
        throw new RuntimeException(e);
    }

    private static Cursor queryPreviewsOfIssueForSync(SupportSQLiteDatabase db, Issue issue) throws Exception {
        return db.query(selectWhereEquals("preview_issues", "issue_id"), toArray(issue.getId2()));
    }

    /**
     * Deletes the stored preview row and emits the preview once regardless of the number of rows
     * removed.
     */
    private ObservableSource<Issue2> matchPreviewIssue(SupportSQLiteDatabase db, Issue2 issue2) throws Exception {

        return countPreviewIssueRows(db, issue2)
                .flatMap(preview -> Observable.just(issue2));
    }

    /**
     * Same cleanup as the changed-version path, used when the catalog has no preview.
     */
    private static void deletePreviewRelationsForSync(SupportSQLiteDatabase db, Issue issue, SynchronizationResult result, Issue2 issue2_) throws Exception {
        deleteRows(db, "content_bundles", equalsPlaceholder("preview_issue_id"), issue2_.getId());
        deleteRows(db, "assets", equalsPlaceholder("preview_issue_id"), issue2_.getId());
        issue2_.setPublication(issue);
        result.addDeletedIssue(issue2_);
    }

    private static void rethrowPreviewSyncError(Throwable e) throws Exception {
        throw new RuntimeException(e);
    }

    /**
     * Replace-all: every stored property of the issue is deleted, then the catalog list is
     * inserted, so an empty list leaves none.
     */
    private void syncIssueProperties(SupportSQLiteDatabase db, Issue issue, ContentValues values) {

        final String id = issue.getId();

        deleteRows(db, "properties", equalsPlaceholder("issue_id"), id);

        for (Property2 property : issue.getProperties()) {
            property.setIssueId(id);
            property.fillValues(values);
            insertRow(db, "properties", values);
        }
    }

    /**
     * Assets of the issue are replaced the same way, deleted by issue_id and then inserted.
     */
    private void syncIssueAssets(SupportSQLiteDatabase db, Issue issue, ContentValues values) {

        final String id = issue.getId();

        deleteRows(db, "assets", equalsPlaceholder("issue_id"), id);

        for (Asset asset : issue.getAssets()) {
            asset.setIssueId(id);
            asset.fillValues(values);
            insertRow(db, "assets", values);
        }
    }

    /**
     * Content bundles are replaced by issue_id, each chapter linked to the issue first.
     */
    private void syncIssueContentBundles(SupportSQLiteDatabase db, Issue issue, ContentValues values) {

        final String id = issue.getId();

        deleteRows(db, "content_bundles", equalsPlaceholder("issue_id"), id);

        for (Chapter chapter : issue.getChapters()) {
            chapter.setIssueId(id);
            chapter.fillValues(values);
            insertRow(db, "content_bundles", values);
        }
    }

    /**
     * Thumbnails are replaced by issue_id; each entry gets the issue id through setPublisher
     * before it is filled.
     */
    private void syncIssueThumbnails(SupportSQLiteDatabase db, Issue issue, ContentValues values) {

        final String id = issue.getId();

        deleteRows(db, "thumbnails", equalsPlaceholder("issue_id"), id);

        for (ResourceEntry thumbnail : issue.getThumbnails()) {
            thumbnail.setPublisher(id);
            thumbnail.fillContentValues(values);
            insertRow(db, "thumbnails", values);
        }
    }

    /**
     * Deletes the publication's subscriptions, then inserts each catalog subscription and replaces
     * its properties right after it.
     */
    private void syncSubscriptions(SupportSQLiteDatabase db, Publication2 publication, ContentValues values) {

        final String publicationId = publication.getId();

        deleteRows(db, "subscriptions", equalsPlaceholder("publication_id"), publicationId);

        for (Subscription subscription : publication.getSubscriptions()) {

            subscription.setPublicationId(publicationId);
            subscription.fillValues(values);
            insertRow(db, "subscriptions", values);
            syncSubscriptionProperties(db, subscription, values);
        }
    }

    /**
     * Properties keyed by subscription_id are replaced for this one subscription.
     */
    private void syncSubscriptionProperties(SupportSQLiteDatabase db, Subscription subscription, ContentValues values) {

        final String subscriptionId = subscription.getId();

        deleteRows(db, "properties", equalsPlaceholder("subscription_id"), subscriptionId);

        for (Property2 property : subscription.getProperties()) {

            property.setSubscriptionId(subscriptionId);
            property.fillValues(values);
            insertRow(db, "properties", values);
        }
    }

    /**
     * Properties keyed by publication_id are replaced for this publication.
     */
    private void syncPublicationProperties(SupportSQLiteDatabase db, Publication2 publication, ContentValues values) {

        final String publicationId = publication.getId();

        deleteRows(db, "properties", equalsPlaceholder("publication_id"), publicationId);

        for (Property2 property : publication.getProperties()) {

            property.setPublicationId(publicationId);
            property.fillValues(values);
            insertRow(db, "properties", values);
        }
    }

    /**
     * Exactly one toc_settings row per publication remains afterwards; getSettings must return an
     * object, or the setter call fails.
     */
    private void syncTocSettings(SupportSQLiteDatabase db, Publication2 publication, ContentValues values) {

        final String publicationId = publication.getId();

        deleteRows(db, "toc_settings", equalsPlaceholder("publication_id"), publicationId);

        final TocSettings tocSettings = publication.getSettings();
        tocSettings.setPublicationId(publicationId);
        tocSettings.fillContentValues(values);
        insertRow(db, "toc_settings", values);
    }

    /**
     * Rebuilds the category tree from scratch in breadth-first order, so every parent is inserted
     * before its children. Example: roots A and B, with A holding A1, insert as A, B, A1.
     */
    private void syncCategories(SynchronizationResult result, SupportSQLiteDatabase db, ContentValues values, List<Category> categories) {

        // A null where clause with no arguments deletes every category row.
        deleteRows(db, "categories", null);
        List<Category> unprocessedCategories = new ArrayList<>(categories);
        while (!unprocessedCategories.isEmpty()) {
            // Taking from the front and appending children at the back keeps the order
            // breadth-first.
            Category parent = unprocessedCategories.remove(0);
            parent.fillValues(values);
            insertRow(db, "categories", values);
            List<Category> subCategories = parent.getSubCategories();
            for (int i = 0, subCategoriesSize = subCategories.size(); i < subCategoriesSize; i++) {
                Category subCategory = subCategories.get(i);
                // The parent id is set now, and the child's row is written when it reaches the
                // front of the queue.
                subCategory.setParentId(parent.getId());
                unprocessedCategories.add(subCategory);
            }
            // Category properties are inserted with the category id set.
            List<Property2> properties = parent.getProperties();
            for (int i = 0, propertiesSize = properties.size(); i < propertiesSize; i++) {
                Property2 property = properties.get(i);
                property.setCategoryId(parent.getId());
                property.fillValues(values);
                insertRow(db, "properties", values);
            }
        }
    }

    /**
     * Stored publications absent from publicationIds and accepted by shouldSyncPublication lose
     * their eligible issues, which are recorded. A publication is then deleted with its
     * subscriptions, properties and TOC settings only when the issue list paired with it is empty.
     * Errors are rethrown unchecked.
     */
    protected void deletePublicationsNotIn(SupportSQLiteDatabase db, Set<String> publicationIds, SynchronizationResult result) {

        // All publication rows are read and the cursor is closed before any delete.
        queryMapped(() -> queryPublications(db), Publication2::new)
                .filter(publication -> !publicationIds.contains(publication.getId()))
                .filter(this::shouldSyncPublication)
                .flatMap(publication -> syncIssuesOfPublication(db, result, publication))
                .filter(publicationListPair -> publicationListPair.first.isEmpty())
                .map(publicationListPair -> publicationListPair.second)
                .flatMap(publication -> deletePublicationData(db, publication))
                .blockingSubscribe(publication -> sLogger.debug("Deleted publication {}", publication),
                        e -> rethrowDeletionError(e));
    }

    /**
     * Each stored issue gets the publication through setEdition before shouldSyncIssue sees it.
     * Eligible issues are deleted and recorded; after each deletion the publication's issues are
     * read back, and the rows read are gathered into the list paired with the publication.
     */
    private ObservableSource<Pair<List<Issue>, Publication2>> syncIssuesOfPublication(SupportSQLiteDatabase db, SynchronizationResult result, Publication2 publication) throws Exception {

        final String publicationId = publication.getId();

        return loadIssuesOfPublication(db, publicationId)
                .doOnNext(issue -> issue.setEdition(publication))
                .filter(this::shouldSyncIssue)
                .flatMap(issue -> syncIssueAndCounts(db, result, issue))
                .doOnNext(result::addDeletedIssue)
                .flatMap(issueResult -> syncIssueOfPublication(db, publicationId, issueResult))
                .toList()
                .zipWith(Single.just(publication), Pair::create)
                .toObservable();
    }

    /**
     * Same ordered delete sequence as syncIssueDependents, turned into an Observable that emits
     * the issue once.
     */
    private ObservableSource<Issue> syncIssueAndCounts(SupportSQLiteDatabase db, SynchronizationResult result, Issue issue) throws Exception {
        return Observable.concat(Arrays.asList(
                countThumbnailsOfIssue(db, issue),
                countContentBundlesOfIssue(db, issue),
                countAssetsOfIssue(db, issue),
                countPropertiesOfIssue(db, issue),
                syncIssuePreview(db, issue, result),
                countIssueRows(db, issue)))
            .reduce((a, b) -> a + b)
            .toObservable()
            .flatMap(totalChanges -> Observable.just(issue));
    }

    /**
     * The issue argument is not used; this re-reads every issue still stored for the publication.
     */
    private Observable<Issue> syncIssueOfPublication(SupportSQLiteDatabase db, String publicationId, Issue issue) {
        return loadIssuesOfPublication(db, publicationId);
    }

    /**
     * In sequence: each subscription's properties, then its row, then the publication's
     * properties, its row and its toc_settings row are deleted. The summed count is dropped and
     * the publication is emitted once.
     */
    private ObservableSource<Publication2> deletePublicationData(SupportSQLiteDatabase db, Publication2 publication) throws Exception {

        final String publicationId = publication.getId();

        return Observable.concat(
                querySubscriptions(db, publicationId)
                        .flatMap(subscription -> matchSubscriptionProperties(db, subscription))
                        .flatMap(subscription -> deleteSubscription(db, subscription)),
                countRows(db, "properties", equalsPlaceholder("publication_id"), publicationId),
                countRows(db, "publications", equalsPlaceholder("id"), publicationId),
                countRows(db, "toc_settings", equalsPlaceholder("publication_id"), publicationId))
            .reduce((a, b) -> a + b)
            .flatMapObservable(totalChanges -> Observable.just(publication));
    }

    /**
     * Deletes the subscription's properties, then emits the subscription once so its own row can
     * be deleted next.
     */
    private static ObservableSource<Subscription> matchSubscriptionProperties(SupportSQLiteDatabase db, Subscription subscription) throws Exception {
        return countRows(db, "properties", equalsPlaceholder("subscription_id"), subscription.getId())
                        .flatMap(preview -> Observable.just(subscription));
    }

    /**
     * Deletes the subscription row and emits the removed-row count.
     */
    private ObservableSource<Integer> deleteSubscription(SupportSQLiteDatabase db, Subscription subscription) throws Exception {
        return countSubscriptionRows(db, subscription);
    }

    private static void rethrowDeletionError(Throwable e) throws Exception {
        throw new RuntimeException(e);
    }

    /**
     * Deletes the subscriptions row with the subscription's id.
     */
    private Observable<Integer> countSubscriptionRows(SupportSQLiteDatabase db, Subscription subscription) {
        return countRows(db, "subscriptions", equalsPlaceholder("id"), subscription.getId());
    }

    /**
     * The query runs only on subscription, so it sees the table as it stands at that moment.
     */
    private Observable<Subscription> querySubscriptions(SupportSQLiteDatabase db, String publicationId) {
        return queryMapped(() -> querySubscriptionsOf(db, publicationId), Subscription::new);
    }

    private static Cursor querySubscriptionsOf(SupportSQLiteDatabase db, String publicationId) throws Exception {
        return db.query(selectWhereEquals("subscriptions", "publication_id"), toArray(publicationId));
    }

    /**
     * Fresh read on every subscription, which is what lets the re-read in syncIssueOfPublication
     * see earlier deletions.
     */
    private Observable<Issue> loadIssuesOfPublication(SupportSQLiteDatabase db, String publicationId) {
        return queryMapped(() -> queryIssuesByPublication(db, publicationId), Issue::new);
    }

    private static Cursor queryIssuesByPublication(SupportSQLiteDatabase db, String publicationId) throws Exception {
        return db.query(selectWhereEquals("issues", "publication_id"), toArray(publicationId));
    }

    /**
     * Deletes the issue's properties keyed by getId2, while syncIssueProperties writes them keyed
     * by getId.
     */
    private Observable<Integer> countPropertiesOfIssue(SupportSQLiteDatabase db, Issue issue) {
        return countRows(db, "properties", equalsPlaceholder("issue_id"), issue.getId2());
    }

    /**
     * Deletes thumbnails keyed by getId2, while syncIssueThumbnails writes them keyed by getId.
     */
    private Observable<Integer> countThumbnailsOfIssue(SupportSQLiteDatabase db, Issue issue) {
        return countRows(db, "thumbnails", equalsPlaceholder("issue_id"), issue.getId2());
    }

    private static Cursor queryPublications(SupportSQLiteDatabase db) throws Exception {
        return db.query(selectAllFrom("publications"), null);
    }

    /**
     * The table name is formatted straight into the SQL, so only fixed names should be passed.
     */
    private static String selectAllFrom(String tableName) {

        return String.format("SELECT * FROM %s", tableName);
    }

    /**
     * Yields one placeholder; callers pass exactly one argument for it.
     */
    private static String selectWhereEquals(String tableName, String columnName) {

        return String.format("SELECT * FROM %s WHERE %s = ?", tableName, columnName);
    }

    /**
     * Builds a where clause with a single bound parameter for the given column.
     */
    private static String equalsPlaceholder(String columnName) {

        return String.format("%s = ?", columnName);
    }

    /**
     * defer runs the query at subscription time rather than when the chain is built, and every new
     * subscription queries again.
     */
    private static <T> Observable<T> queryMapped(Callable<Cursor> cursorCallable, Function<ContentValues, T> mapper) {

        return Observable.defer(() -> queryMappedItems(cursorCallable, mapper));
    }

    /**
     * Every row is mapped while the cursor is open, try-with-resources closes it, and only then
     * are the items emitted. Downstream deletes therefore never run against an open cursor on the
     * same table.
     */
    private static <T> ObservableSource<T> queryMappedItems(Callable<Cursor> cursorCallable, Function<ContentValues, T> mapper) throws Exception {

        return Observable.fromCallable(() -> {
            try (Cursor cursor = cursorCallable.call()) {
                List<T> list = new ArrayList<T>(cursor.getCount());
                // One ContentValues is refilled for each row, so a mapper must copy what it needs
                // rather than keep the instance.
                ContentValues values = new ContentValues(cursor.getColumnCount());
                while (cursor.moveToNext()) {
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    list.add(mapper.apply(values));
                }
                return list;
            }
        }).flatMap(Observable::fromIterable);
    }

    // Deferred delete that emits the number of removed rows
    private static Observable<Integer> countRows(SupportSQLiteDatabase db, String tableName, String whereClause, String... whereParameters) {

        // Deferred, so each subscription runs a new delete; in a concat the deletes happen in
        // source order, one after another.
        return Observable.defer(() -> countRowsDeferred(db, tableName, whereClause, whereParameters));
    }

    private static ObservableSource<Integer> countRowsDeferred(SupportSQLiteDatabase db, String tableName, String whereClause, String[] whereParameters) throws Exception {
        return Observable.fromCallable(() -> countRowsNow(db, tableName, whereClause, whereParameters));
    }

    /**
     * Performs the delete now and boxes the removed-row count.
     */
    private static Integer countRowsNow(SupportSQLiteDatabase db, String tableName, String whereClause, String[] whereParameters) throws Exception {
        return deleteRows(db, tableName, whereClause, whereParameters);
    }

    /**
     * Returns the number of rows removed; a null where clause removes every row in the table.
     */
    private static int deleteRows(SupportSQLiteDatabase db, String tableName, String whereClause, String... whereParameters) {

        return db.delete(tableName, whereClause, whereParameters);
    }

    /**
     * Returns the new row id, or -1 when the insert is rejected; the conflict algorithm is the
     * integer argument.
     */
    private static long insertRow(SupportSQLiteDatabase db, String tableName, ContentValues values) {

        return db.insert(tableName, 2, values);
    }

    private static void upsertRow(
            SupportSQLiteDatabase db,
            String tableName,
            ContentValues values,
            String primaryKeyName,
            String primaryKeyValue) {

        // insert is ignored on conflict, in which case the existing row is updated
        if (db.insert(tableName, 4, values) == -1) {
            // Runs only when the insert returned -1, rewriting the row whose key column equals the
            // key. Example: a second sync of publication "p1" fails the insert and updates the row
            // with id "p1" instead.
            db.update(tableName, 2, values, equalsPlaceholder(primaryKeyName), toArray(primaryKeyValue));
        }
    }

    private static String[] toArray(String... items) {

        // Varargs already arrive as an array, which is returned as is.
        return items;
    }

    /**
     * onNext callback for the transaction stream; the absent Optional carries nothing to handle.
     */
    private static void ignoreResult(Optional b) throws Exception {
        // do nothing
    }

}
