/*
 * Connects a storefront web page to the native kiosk, store and download managers, in both
 * directions. Page script calls the @JavascriptInterface methods with a callback id. Each call
 * loads data through RxJava on the io scheduler, turns it into JSON and answers on the main thread
 * by running a `window.purple.storefront._on...` script through the PurpleWebView. Download
 * progress and issue state events, plus kiosk refresh results, are pushed to the page only while
 * the page has declared listeners through hasIssueStateListeners and hasKioskUpdateListeners. The
 * setters must be called before the page makes calls, and release undoes the listener
 * registrations.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStateListener;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.model.IdConverter;
import com.raltalor.purple.android.kiosk.purple.model.JsonUtils;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Category;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Product;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;

import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts both as the JavaScript bridge object and as a listener on IssueStorage. The manager fields
 * stay null until their setters run. Most bridge methods then dereference them without a check, so
 * only openArticles, updateStorefront and hasKioskUpdateListeners report a missing manager back to
 * the page.
 */
public class StorefrontJavaScriptInterface implements ContentManagerListener, IssueStateListener {

    private static final Logger LOG = LoggerFactory.getLogger(StorefrontJavaScriptInterface.class);

    /**
     * Target for every reply script; also used to post work to the UI thread, because JavaScript
     * interface methods are invoked off the main thread.
     */
    private final PurpleWebView webView;

    /**
     * Derived from the kiosk context in setKioskContext rather than set on its own, so both fields
     * change together.
     */
    private KioskManager kioskManager;

    private KioskApplication kioskContext;

    /**
     * Source of issue states, download files and content listener registration; it must be set
     * before hasIssueStateListeners(true) or any issue state lookup.
     */
    private IssueStorage downloadManager;

    /**
     * Decides purchase, subscription and the isExpired check used by issueStateName and
     * openArticles.
     */
    private StoreManager purchasesManager;

    /**
     * When null, updateStorefront cannot tell whether it is online and answers with an UNKNOWN
     * error.
     */
    private ConnectivityMonitor connectivity;

    /**
     * True while this object is registered with downloadManager; it gates sendIssueStateEvent and
     * makes repeated hasIssueStateListeners calls with the same value do nothing.
     */
    private boolean issueStateListening;

    /**
     * Mirrors whether the kiosk update subscription is held in disposables.
     */
    private boolean kioskUpdateListening;

    /**
     * Holds only the kiosk update subscription, so clear() ends that stream and, through its
     * cancellable, removes the kiosk listener.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Loads a content bundle from an issue file; used by getIssuePages and getIssueToc.
     */
    private ContentBundleLoader pageSource = new PurpleContentBundleLoader();

    public StorefrontJavaScriptInterface(PurpleWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onDownloadProgress(ContentPackage contentPackage, int progress, long downloaded, long
            totalSize) {
        // Progress events carry a package id, converted to the issue id the page knows, and are
        // forwarded with the DOWNLOADING label without checking purchase state.
        sendIssueStateEvent(IdConverter.toIssueId(contentPackage.getId()), "DOWNLOADING", progress);
    }

    @Override
    public void onPostProcessingProgress(ContentPackage contentPackage, int progress, long
            contentSize, long remainingSize) {
        // Same path as download progress, but reports the post-processing stage as INSTALLING.
        sendIssueStateEvent(IdConverter.toIssueId(contentPackage.getId()), "INSTALLING", progress);
    }

    /**
     * State changes reach the page through onIssueStateChanged instead, so this callback is left
     * empty.
     */
    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState, ContentPackageState newState, Object object) {
    }

    @SuppressLint("CheckResult")
    @Override
    public void onIssueStateChanged(String uniqueId, final IssueState state) {
        // The listener supplies a storage id; the page and getIssueDetails work with the converted
        // issue id.
        final String issueId = IdConverter.toIssueId(uniqueId);
        // The publication has to be fetched first because issueStateName also needs purchase and
        // coming-soon data, not only the storage state.
        kioskManager.getIssueDetails(issueId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(publication -> sendIssueState(issueId, state, publication),
                        StorefrontJavaScriptInterface::throwOnIssueStateError);
    }

    /**
     * Reports a state change with progress 0; live percentages come only from the progress
     * callbacks.
     */
    private void sendIssueState(String issueId, IssueState state, Publication publication) throws Exception {
        String stateName = issueStateName(publication, state);
        sendIssueStateEvent(issueId, stateName, 0);
    }

    /**
     * Rethrows from the error consumer. RxJava then hands the wrapped exception to its global
     * error handler instead of passing it to the page. Each throwOn... method below works the same
     * way.
     */
    private static void throwOnIssueStateError(Throwable e) throws Exception {
        throw new IllegalStateException("Cannot happen", e);
    }

    /**
     * Retrieves all subscriptions. The subscriptions will be provided to the given callback.
     */
    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void getSubscriptions(final String callbackId) {
        LOG.debug("getSubscriptions[callbackId={}]", callbackId);

        // cache() makes the kiosk load run once, even though this stream is subscribed again for
        // each subscription in publicationsOfSubscription.
        Observable<Publication2> publications = kioskManager.loadKiosk()
                .flatMapObservable(StorefrontJavaScriptInterface::subscriptionPublications)
                .cache();

        // Chain: flatten every publication's subscriptions, keep one per product id, fetch
        // purchases, pair each subscription with its JSON, add an empty publicationIds array and a
        // purchase state, fill the array from the cached publications, then send the list. For
        // example, publication A with s1 and s2 and publication B with s2 give s1 with [A] and s2
        // with [A, B]. Any error is replaced by an empty array so the page callback still fires.
        publications
                .flatMap(StorefrontJavaScriptInterface::containsSubscriptionsSource)
                .cache()
                .distinct(Product::getProductId)
                .toList()
                .flatMapObservable(this::productsWithPurchases)
                .map(StorefrontJavaScriptInterface::pairWithJson)
                .doOnNext(StorefrontJavaScriptInterface::addPublicationIdsArray)
                .doOnNext(this::addPurchaseState)
                .flatMap(pair -> publicationsOfSubscription(publications, pair))
                .map(StorefrontJavaScriptInterface::subscriptionJson)
                .toList()
                .map(JSONArray::new)
                .map(subscriptions1 -> subscriptionsScript(callbackId, subscriptions1))
                .onErrorResumeNext(e -> subscriptionsFallback(callbackId, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::executeJavaScript, StorefrontJavaScriptInterface::throwOnSubscriptionsError);

    }

    private static ObservableSource<Publication2> subscriptionPublications(Catalog c) throws Exception {
        return Observable.fromIterable(c.getPublications());
    }

    private static ObservableSource<Subscription> containsSubscriptionsSource(Publication2 p) throws Exception {
        return Observable.fromIterable(p.getSubscriptions());
    }

    /**
     * The purchase fetch must succeed before any product is emitted, so a failed fetch ends in the
     * empty-array fallback.
     */
    private ObservableSource<Subscription> productsWithPurchases(List<Subscription> products) throws Exception {
        return purchasesManager.fetchList(products)
                .flatMapObservable(purchases -> productsAsObservable(products, purchases));
    }

    /**
     * Re-emits the original product list once the purchases have arrived; the purchases list
     * itself is not read here.
     */
    private static ObservableSource<Subscription> productsAsObservable(List<Subscription> products, List purchases) throws Exception {
        return Observable.fromIterable(products);
    }

    /**
     * Pairs the model with its mutable JSON so later steps can read the product id from first and
     * write fields into second.
     */
    private static Pair pairWithJson(Subscription s) throws Exception {
        return Pair.create(s, s.toJson());
    }

    /**
     * Must run before publicationsOfSubscription, which looks the array up with optJSONArray and
     * skips the write when it is missing.
     */
    private static void addPublicationIdsArray(Pair p) throws Exception {
        JSONObject subscription = (JSONObject) p.second;
        try {
            JSONArray publicationIds = new JSONArray();
            subscription.put("publicationIds", publicationIds);
        } catch (JSONException e) {
            throw new IllegalStateException("Could not add publication ids array", e);
        }
    }

    /**
     * Sets state to PURCHASED when purchasesManager reports a subscription for the product id,
     * otherwise NONE.
     */
    private void addPurchaseState(Pair p) throws Exception {
        Subscription subscription = (Subscription) p.first;

        boolean subscribed = purchasesManager.isSubscribed(subscription.getProductId());
        JSONObject json = (JSONObject) p.second;
        JsonUtils.put(json, "state", subscribed ? "PURCHASED" : "NONE");
    }

    /**
     * Scans every cached publication for this subscription's product id and appends each match's
     * id to the JSON. The collected list only acts as a completion signal before the same pair is
     * emitted again.
     */
    private static ObservableSource<Pair> publicationsOfSubscription(Observable<Publication2> publications, final Pair p) throws Exception {
        return publications.filter(p1 -> containsSubscription(p, p1))
                .doOnNext(p1 -> addPublicationId(p, p1))
                .toList()
                .flatMapObservable(publicationIds -> justPair(p, publicationIds));
    }

    /**
     * Matches on product id, not object identity, so equal subscriptions held by different
     * publications count as the same product.
     */
    private static boolean containsSubscription(Pair p, Publication2 p1) throws Exception {
        for (Subscription subscription : p1.getSubscriptions()) {
            if (subscription.getProductId().equals(((Subscription) p.first).getProductId())) {
                return true;
            }
        }

        return false;
    }

    private static void addPublicationId(Pair p, Publication2 p1) throws Exception {
        JSONArray publicationIdsArray = ((JSONObject) p.second).optJSONArray("publicationIds");
        if (publicationIdsArray != null) {
            publicationIdsArray.put(p1.getId());
        }
    }

    /**
     * Emits the already mutated pair once; the list argument only marks that the scan has
     * finished.
     */
    private static ObservableSource<Pair> justPair(Pair p, List<Publication2> publicationIds) throws Exception {
        return Observable.just(p);
    }

    private static JSONObject subscriptionJson(Pair p) throws Exception {
        return (JSONObject) p.second;
    }

    /**
     * The callback id is quoted as a JavaScript string literal, while the JSON array is inserted
     * as is, giving a call such as _onSubscriptionsLoaded("7", [...]).
     */
    private static String subscriptionsScript(String callbackId, JSONArray subscriptions1) throws Exception {
        return String.format("window.purple.storefront._onSubscriptionsLoaded(%s, %s);", quote(callbackId), subscriptions1);
    }

    /**
     * Logs the failure and answers with an empty array, which the page cannot tell apart from a
     * catalog that has no subscriptions.
     */
    private static SingleSource<String> subscriptionsFallback(String callbackId, Throwable e) throws Exception {
        LOG.warn("Error getting subscriptions: {}", e.getMessage(), e);
        return Single.just(String.format("window.purple.storefront._onSubscriptionsLoaded(%s, %s);", quote(callbackId), new JSONArray()));
    }

    private static void throwOnSubscriptionsError(Throwable e) throws Exception {
        throw new IllegalStateException("Cannot happen", e);
    }

    /**
     * Retrieves all publications. The publications will be provided to the given callback.
     */
    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void getPublications(final String callbackId) {
        LOG.debug("getPublications[callbackId={}]", callbackId);

        // Every catalog publication is converted with toJson and sent as one array; a load or
        // conversion error yields an empty array.
        kioskManager.loadKiosk()
                .flatMapObservable(StorefrontJavaScriptInterface::publicationsOfCatalog)
                .map(Publication2::toJson)
                .toList()
                .map(JSONArray::new)
                .map(publications -> publicationsScript(callbackId, publications))
                .onErrorResumeNext(e -> publicationsFallback(callbackId, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::executeJavaScript, StorefrontJavaScriptInterface::throwOnPublicationsError);
    }

    private static ObservableSource<Publication2> publicationsOfCatalog(Catalog catalog) throws Exception {
        return Observable.fromIterable(catalog.getPublications());
    }

    private static String publicationsScript(String callbackId, JSONArray publications) throws Exception {
        return String.format("window.purple.storefront._onPublicationsLoaded(%s, %s);", quote(callbackId), publications);
    }

    private static SingleSource<String> publicationsFallback(String callbackId, Throwable e) throws Exception {
        LOG.warn("Error getting publications: {}", e.getMessage(), e);
        return Single.just(String.format("window.purple.storefront._onPublicationsLoaded(%s, %s);", quote(callbackId), new JSONArray()));
    }

    private static void throwOnPublicationsError(Throwable e) throws Exception {
        throw new IllegalStateException("Cannot happen", e);
    }

    /**
     * Retrieves all issues. The issues will be provided to the given callback.
     *
     * @param publicationId the unique publication id
     */
    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void getIssues(final String publicationId, final String callbackId) {
        LOG.debug("getIssues[publicationId={}, callbackId={}]", publicationId, callbackId);

        // Keeps only the publication whose id equals publicationId and emits its category entries
        // as the issues. An unknown id gives an empty array, just as an error does.
        kioskManager.loadKiosk()
                .flatMapObservable(StorefrontJavaScriptInterface::catalogPublicationsForIssues)
                .filter(p -> matchesPublicationId(publicationId, p))
                .flatMap(StorefrontJavaScriptInterface::issuesOfPublication)
                .map(Issue::toJson)
                .toList()
                .map(JSONArray::new)
                .map(issues -> issuesScript(callbackId, issues))
                .onErrorResumeNext(e -> issuesFallback(callbackId, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::executeJavaScript, StorefrontJavaScriptInterface::throwOnIssuesError);
    }

    private static ObservableSource<Publication2> catalogPublicationsForIssues(Catalog c) throws Exception {
        return Observable.fromIterable(c.getPublications());
    }

    /**
     * publicationId is the receiver, so a null id from the page throws here and ends in the
     * empty-array fallback.
     */
    private static boolean matchesPublicationId(String publicationId, Publication2 p) throws Exception {
        return publicationId.equals(p.getId());
    }

    private static ObservableSource<Issue> issuesOfPublication(Publication2 p) throws Exception {
        return Observable.fromIterable(p.getCategories());
    }

    private static String issuesScript(String callbackId, JSONArray issues) throws Exception {
        return String.format("window.purple.storefront._onIssuesLoaded(%s, %s);", quote(callbackId), issues);
    }

    private static SingleSource<String> issuesFallback(String callbackId, Throwable e) throws Exception {
        LOG.warn("Error getting issues: {}", e.getMessage(), e);
        return Single.just(String.format("window.purple.storefront._onIssuesLoaded(%s, %s);", quote(callbackId), new JSONArray()));
    }

    private static void throwOnIssuesError(Throwable e) throws Exception {
        throw new IllegalStateException("Cannot happen", e);
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void getCategories(final String callbackId) {
        LOG.debug("getCategories[callbackId={}]", callbackId);

        // The catalog entries become the category list, using the same toList, script and
        // empty-array fallback pattern as the other loaders.
        kioskManager.loadKiosk()
                .flatMapObservable(StorefrontJavaScriptInterface::categoriesOfCatalog)
                .map(Category::toJson)
                .toList()
                .map(JSONArray::new)
                .map(categories -> categoriesScript(callbackId, categories))
                .onErrorResumeNext(e -> categoriesFallback(callbackId, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::executeJavaScript, StorefrontJavaScriptInterface::throwOnCategoriesError);
    }

    private static ObservableSource<Category> categoriesOfCatalog(Catalog c) throws Exception {
        return Observable.fromIterable(c.getEntries());
    }

    private static String categoriesScript(String callbackId, JSONArray categories) throws Exception {
        return String.format("window.purple.storefront._onCategoriesLoaded(%s, %s);", quote(callbackId), categories);
    }

    private static SingleSource<String> categoriesFallback(String callbackId, Throwable e) throws Exception {
        LOG.warn("Error getting categories: {}", e.getMessage(), e);
        return Single.just(String.format("window.purple.storefront._onCategoriesLoaded(%s, %s);", quote(callbackId), new JSONArray()));
    }

    private static void throwOnCategoriesError(Throwable e) throws Exception {
        throw new IllegalStateException("Cannot happen", e);
    }

    /**
     * @param issueIds the issue ids of the issues for which the states should be queried for
     */
    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void getIssueStates(final String[] issueIds, final String callbackId) {
        LOG.debug("getIssueStates[callbackId={}]", callbackId);

        // flatMapMaybe subscribes to all lookups at once, so the result order may differ from
        // issueIds. An id whose lookup completes empty is left out of the array.
        Observable.fromArray(issueIds)
                .flatMapMaybe(this::issueStateSource)
                .map(this::issueStateJson)
                .toList()
                .map(JSONArray::new)
                .map(issueStates -> issueStatesScript(callbackId, issueStates))
                .onErrorResumeNext(e -> issueStatesFallback(callbackId, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::executeJavaScript, StorefrontJavaScriptInterface::throwOnIssueStatesError);
    }

    /**
     * Looks up one issue; an empty result drops the id instead of failing the whole request.
     */
    private MaybeSource<Publication> issueStateSource(String id) throws Exception {
        return kioskManager.getIssueDetails(id);
    }

    private static String issueStatesScript(String callbackId, JSONArray issueStates) throws Exception {
        return String.format("window.purple.storefront._onIssueStatesLoaded(%s, %s);", quote(callbackId), issueStates);
    }

    private static SingleSource<String> issueStatesFallback(String callbackId, Throwable e) throws Exception {
        LOG.warn("Error getting issue states: {}", e.getMessage(), e);
        return Single.just(String.format("window.purple.storefront._onIssueStatesLoaded(%s, %s);", quote(callbackId), new JSONArray()));
    }

    private static void throwOnIssueStatesError(Throwable e) throws Exception {
        throw new IllegalStateException("Cannot happen", e);
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void startDownload(String uniqueId) {
        LOG.debug("startDownload[issueId={}]", uniqueId);

        // A lookup that completes empty does nothing and sends no reply to the page.
        kioskManager.getIssueDetails(uniqueId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::downloadIssue, StorefrontJavaScriptInterface::throwOnDownloadError);
    }

    /**
     * Hands the publication to downloadManager.deleteIssue. It then polls one pending
     * DownloadState from the kiosk settings and shows it as a dialog, which works only when the
     * WebView context is a FragmentActivity.
     */
    private void downloadIssue(Publication publication) throws Exception {
        downloadManager.deleteIssue(publication);
        DownloadState state = kioskContext.getKioskSettings();
        if (state != null && state.hasPending()) {
            ((android.support.v4.app.DialogFragment) state.poll()).show(((android.support.v4.app.FragmentActivity) webView.getContext()).getSupportFragmentManager(), "DownloadState");
        }
    }

    private static void throwOnDownloadError(Throwable e) throws Exception {
        throw new IllegalStateException("Cannot happen", e);
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void pauseDownload(String uniqueId) {
        LOG.debug("pauseDownload[issueId={}]", uniqueId);

        // Passes the publication straight to downloadManager.cancelIssue on the main thread; no
        // script is sent back.
        kioskManager.getIssueDetails(uniqueId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloadManager::cancelIssue, StorefrontJavaScriptInterface::throwOnPauseError);
    }

    private static void throwOnPauseError(Throwable e) throws Exception {
        throw new IllegalStateException("Cannot happen", e);
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void deleteIssue(String uniqueId, String callbackId) {
        LOG.debug("deleteIssue[issueId={}, callbackId={}]", uniqueId, callbackId);

        // There is no error fallback here, so a failed lookup or delete reaches throwOnDeleteError
        // and the page gets no callback.
        kioskManager.getIssueDetails(uniqueId)
                .map(this::removeIssue)
                .map(issue -> issueDeletedScript(callbackId, issue))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::executeJavaScript, StorefrontJavaScriptInterface::throwOnDeleteError);
    }

    /**
     * Blocks the io thread until the delete completes, so the state read afterwards already
     * reflects the deletion.
     */
    private JSONObject removeIssue(Publication p) throws Exception {
        kioskManager.deleteIssue(p).blockingAwait();
        return issueStateJson(p);
    }

    /**
     * Sends the issue's state JSON after deletion, for example
     * {"issueId":"42","state":"AVAILABLE"}.
     */
    private static String issueDeletedScript(String callbackId, JSONObject issue) throws Exception {
        return String.format("window.purple.storefront._onIssueDeleted(%s, %s);", quote(callbackId), issue);
    }

    private static void throwOnDeleteError(Throwable e) throws Exception {
        throw new IllegalStateException("Cannot happen", e);
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void getIssueBaseUrl(String uniqueId, String callbackId) {
        // Fails fast on the JavaScript bridge thread with a NullPointerException when the managers
        // have not been set, before any stream is built.
        KioskManager kioskManager = com.google.common.base.Preconditions.checkNotNull(this.kioskManager);
        IssueStorage downloadManager = com.google.common.base.Preconditions.checkNotNull(this.downloadManager);
        LOG.debug("getIssueBaseUrl[issueId={}, callbackId={}]", uniqueId, callbackId);

        // A publication that is not downloaded is filtered out; defaultIfEmpty then supplies
        // absent, so the page receives null instead of no reply.
        kioskManager.getIssueDetails(uniqueId)
                .subscribeOn(Schedulers.io())
                .filter(downloadManager::isDownloaded)
                .map(StorefrontJavaScriptInterface::issueBaseUrl)
                .map(Optional::fromNullable)
                .defaultIfEmpty(Optional.absent())
                .map(baseUrl -> baseUrlScript(callbackId, baseUrl))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::executeJavaScript, StorefrontJavaScriptInterface::throwOnBaseUrlError);
    }

    private static String issueBaseUrl(Publication p) throws Exception {
        return String.format("purple-content://%s/", p.getId());
    }

    /**
     * When absent, the null argument is printed by %s as the literal null, which JavaScript reads
     * as null. A present value is quoted as a string.
     */
    private static String baseUrlScript(String callbackId, Optional baseUrl) throws Exception {
        return String.format(
                "window.purple.storefront._onIssueBaseUrlCallback(%s, %s);",
                quote(callbackId), baseUrl.isPresent() ? quote(String.valueOf(baseUrl.get())) : null);
    }

    private static void throwOnBaseUrlError(Throwable e) throws Exception {
        throw new IllegalStateException("Cannot happen", e);
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void getIssuePages(String uniqueId, String callbackId) {
        KioskManager kioskManager = com.google.common.base.Preconditions.checkNotNull(this.kioskManager);
        IssueStorage downloadManager = com.google.common.base.Preconditions.checkNotNull(this.downloadManager);
        LOG.debug("getIssuePages[issueId={}, callbackId={}]", uniqueId, callbackId);

        // Same path as getIssueBaseUrl, but opens the downloaded file as a content bundle and
        // extracts its page array. Each bundle the loader emits produces its own callback script.
        kioskManager.getIssueDetails(uniqueId)
                .subscribeOn(Schedulers.io())
                .filter(downloadManager::isDownloaded)
                .map(downloadManager::getIssueFile)
                .flatMapObservable(this::loadPages)
                .map(BundleJsonKt::getPagesJsonArray)
                .map(Optional::fromNullable)
                .defaultIfEmpty(Optional.absent())
                .map(pages -> StorefrontJavaScriptInterface.pagesScript(callbackId, pages))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::executeJavaScript, StorefrontJavaScriptInterface::throwOnPagesError);
    }

    /**
     * Wraps the issue file in a SimpleContentProvider so the bundle loader can read it.
     */
    private ObservableSource<com.raltalor.purple.android.commons.bundle.ContentBundle> loadPages(File file) throws Exception {
        return pageSource.load(new SimpleContentProvider(file));
    }

    /**
     * A present pages value is inserted as is and is not quoted, while absent becomes the
     * JavaScript literal null.
     */
    private static String pagesScript(String callbackId, Optional pages) throws Exception {
        return String.format("window.purple.storefront._onIssuePagesLoaded(%s, %s);", quote(callbackId),
                pages.isPresent() ? pages.get() : null);
    }

    private static void throwOnPagesError(Throwable e) throws Exception {
        throw new IllegalStateException("Cannot happen", e);
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void getIssueToc(String uniqueId, String callbackId) {
        KioskManager kioskManager = com.google.common.base.Preconditions.checkNotNull(this.kioskManager);
        IssueStorage downloadManager = com.google.common.base.Preconditions.checkNotNull(this.downloadManager);
        LOG.debug("getIssueToc[issueId={}, callbackId={}]", uniqueId, callbackId);

        // Identical to getIssuePages except that the table of contents array is taken from the
        // bundle.
        kioskManager.getIssueDetails(uniqueId)
                .subscribeOn(Schedulers.io())
                .filter(downloadManager::isDownloaded)
                .map(downloadManager::getIssueFile)
                .flatMapObservable(this::loadToc)
                .map(BundleJsonKt::getTocJsonArray)
                .map(Optional::fromNullable)
                .defaultIfEmpty(Optional.absent())
                .map(toc -> StorefrontJavaScriptInterface.tocScript(callbackId, toc))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::executeJavaScript, StorefrontJavaScriptInterface::throwOnTocError);
    }

    private ObservableSource<com.raltalor.purple.android.commons.bundle.ContentBundle> loadToc(File file) throws Exception {
        return pageSource.load(new SimpleContentProvider(file));
    }

    /**
     * As in pagesScript, an absent table of contents becomes a null argument for the page.
     */
    private static String tocScript(String callbackId, Optional toc) throws Exception {
        return String.format("window.purple.storefront._onIssueTocLoaded(%s, %s);", quote(callbackId), toc.isPresent() ? toc.get() : null);
    }

    private static void throwOnTocError(Throwable e) throws Exception {
        throw new IllegalStateException("Cannot happen", e);
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void openArticles(String[] articleIds, String startingArticleId, final String callbackId) {
        LOG.debug("openArticles[articleIds={}, initialArticleId={}]", articleIds, startingArticleId);

        // The fields are copied into locals so the null checks and the later stream use the same
        // instances. Each missing manager is reported to the page on the UI thread.
        final KioskApplication kioskContext = this.kioskContext;
        if (kioskContext == null) {
            LOG.warn("No KioskContext available");
            webView.post(() -> postNoKioskContextError(callbackId));
            return;
        }

        final KioskManager kioskManager = this.kioskManager;
        if (kioskManager == null) {
            LOG.warn("No KioskManager available");
            webView.post(() -> postNoKioskManagerError(callbackId));
            return;
        }

        StoreManager purchasesManager = this.purchasesManager;
        if (purchasesManager == null) {
            LOG.warn("No KioskPurchasesManager available");
            webView.post(() -> postNoPurchasesManagerError(callbackId));
            return;
        }

        // concatMapMaybe resolves the ids one at a time, in the page's order, and silently drops
        // unknown ids. Only channel issues for which isExpired and isPurchased both return true
        // are kept. No scheduler is set, so the stream runs on whatever thread the lookups use.
        Observable.fromArray(articleIds)
                .concatMapMaybe(kioskManager::observeIssue)
                .filter(StorefrontJavaScriptInterface::isChannelIssue)
                .filter(purchasesManager::isExpired)
                .filter(purchasesManager::isPurchased)
                .map(Issue::getId)
                .toList()
                .subscribe(ids -> openArticleList(kioskContext, callbackId, startingArticleId, ids),
                        e -> openArticlesFailed(callbackId, e));
    }

    /**
     * The three missing-manager cases all send the same UNKNOWN error result.
     */
    private void postNoKioskContextError(String callbackId) {
        webView.executeJavaScript(String.format("window.purple.storefront._onOpenArticlesResult(%s, %s);",
                quote(callbackId), String.format("{ \"success\": false, \"error_code\": \"%s\" }", "UNKNOWN")));
    }

    private void postNoKioskManagerError(String callbackId) {
        webView.executeJavaScript(String.format("window.purple.storefront._onOpenArticlesResult(%s, %s);",
                quote(callbackId), String.format("{ \"success\": false, \"error_code\": \"%s\" }", "UNKNOWN")));
    }

    private void postNoPurchasesManagerError(String callbackId) {
        webView.executeJavaScript(String.format("window.purple.storefront._onOpenArticlesResult(%s, %s);",
                quote(callbackId), String.format("{ \"success\": false, \"error_code\": \"%s\" }", "UNKNOWN")));
    }

    private static boolean isChannelIssue(Issue issue) throws Exception {
        return com.raltalor.purple.android.kiosk.purple.IssueUtils.isChannel(issue);
    }

    /**
     * With nothing left to open, the kiosk screen is shown and NO_ISSUES_FOUND is reported.
     * Otherwise the contents open with a fade and success is reported.
     */
    private void openArticleList(KioskApplication kioskContext, String callbackId, String startingArticleId,
                                 List<String> ids) throws Exception {
        if (ids.isEmpty()) {
            kioskContext.openKiosk();

            webView.executeJavaScript(String.format("window.purple.storefront._onOpenArticlesResult(%s, %s);",
                    quote(callbackId), String.format("{ \"success\": false, \"error_code\": \"%s\" }", "NO_ISSUES_FOUND")));

        } else {
            String firstId;
            // Falls back to the first remaining id when the requested start is blank or was
            // filtered out. For ids [a, b], a start of b opens at b, while a start of c or an
            // empty start opens at a.
            if (TextUtils.isEmpty(startingArticleId) || !ids.contains(startingArticleId)) {
                firstId = ids.get(0);
            } else {
                firstId = startingArticleId;
            }

            // Selects the channel presenter for the opened contents through the
            // EXTRA_CONTENT_PRESENTER argument.
            Bundle args = new Bundle(1);
            args.putString("EXTRA_CONTENT_PRESENTER", "ChannelContentPresenter");
            kioskContext.openContents(ids, firstId, args, TransitionType.FADE);

            webView.executeJavaScript(String.format("window.purple.storefront._onOpenArticlesResult(%s, %s);",
                    quote(callbackId), "{ \"success\": true }"));
        }
    }

    /**
     * Any lookup or open error becomes an UNKNOWN result, so the page callback always fires on
     * failure.
     */
    private void openArticlesFailed(String callbackId, Throwable e) throws Exception {
        LOG.warn("Could not open articles: {}", e.getMessage(), e);

        webView.executeJavaScript(String.format("window.purple.storefront._onOpenArticlesResult(%s, %s);",
                quote(callbackId), String.format("{ \"success\": false, \"error_code\": \"%s\" }", "UNKNOWN")));
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void updateStorefront(final String callbackId) {
        LOG.debug("updateStorefront[callbackId={}]", callbackId);

        // Three cases: offline gives an OFFLINE reply, online starts a refresh, and an unset
        // connectivity monitor gives an UNKNOWN reply.
        if (connectivity != null && !connectivity.isConnected()) {
            webView.post(() -> postOfflineUpdate(callbackId));
        } else if (connectivity != null && connectivity.isConnected()) {
            // firstOrError takes the first result the listener emits and then disposes the stream,
            // which removes the listener. Later kiosk events are therefore ignored. A stream that
            // completes without emitting would reach the throwing error handler.
            Observable.create(this::observeStorefrontUpdates)
                    .firstOrError()
                    .map(state -> storefrontUpdatedScript(callbackId, state))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(webView::executeJavaScript, StorefrontJavaScriptInterface::throwOnStorefrontError);
        } else {
            webView.post(() -> postStorefrontError(callbackId));
        }
    }

    private void postOfflineUpdate(String callbackId) {
        webView.executeJavaScript(String.format("window.purple.storefront._onStorefrontUpdated(%s, %s);",
                quote(callbackId), String.format("{ \"success\": false, \"error_code\": \"%s\" }", "OFFLINE")));
    }

    /**
     * Adapts one kiosk refresh to the emitter. Either a success or an error result is emitted
     * first, depending on which listener callback fires first.
     */
    private void observeStorefrontUpdates(final ObservableEmitter<String> emitter) throws Exception {
        final KioskManager.Listener listener = new KioskManager.Listener() {

            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onIssueUpdated(Catalog catalog, boolean partialUpdate) {
                // An issue update already counts as success for the waiting caller, even before
                // the refresh reports completion.
                emitter.onNext("{ \"success\": true }");
            }

            @Override
            public void onError(KioskManager.ErrorType errorType, Exception e, Catalog catalog, boolean partialUpdate) {
                // Only a missing connection maps to OFFLINE; every other error type is reported as
                // UNKNOWN.
                String errorCode = errorType == KioskManager.ErrorType.NO_CONNECTION ? "OFFLINE" : "UNKNOWN";

                emitter.onNext(String.format("{ \"success\": false, \"error_code\": \"%s\" }", errorCode));
                emitter.onComplete();
            }

            @Override
            public void onCompleted() {
                emitter.onNext("{ \"success\": true }");
                emitter.onComplete();
            }

            @Override
            public void onCancelled() {
            }

        };

        // The cancellable is registered before the listener is added, so disposal at any later
        // point removes the listener.
        emitter.setCancellable(() -> removeUpdateListener(listener));

        // The listener is added before refresh() so that no events fired by the refresh are
        // missed.
        kioskManager.addListener(listener, false);
        kioskManager.refresh();
    }

    private void removeUpdateListener(KioskManager.Listener listener) throws Exception {
        kioskManager.removeListener(listener);
    }

    /**
     * The result JSON is inserted unquoted as the second argument.
     */
    private static String storefrontUpdatedScript(String callbackId, Object json) throws Exception {
        return String.format("window.purple.storefront._onStorefrontUpdated(%s, %s);",
                quote(callbackId), json);
    }

    private static void throwOnStorefrontError(Throwable e) throws Exception {
        throw new IllegalStateException("Cannot happen", e);
    }

    private void postStorefrontError(String callbackId) {
        webView.executeJavaScript(String.format("window.purple.storefront._onStorefrontUpdated(%s, %s);",
                quote(callbackId), String.format("{ \"success\": false, \"error_code\": \"%s\" }", "UNKNOWN")));
    }

    @JavascriptInterface
    public void hasIssueStateListeners(final boolean listening) {
        LOG.debug("StorefrontJavaScriptInterface.hasIssueStateListeners: {} -> {}", issueStateListening, listening);
        // Registration changes only when the page goes from no listeners to some, or back.
        // Repeated calls with the same value leave the listener set untouched and do not register
        // twice.
        if (!issueStateListening && listening) {
            // change from no listeners to at least one
            downloadManager.addListener((ContentManagerListener) this);
            downloadManager.addIssueStateListener((IssueStateListener) this);
        } else if (issueStateListening && !listening) {
            // change from at least one listener to no listeners
            downloadManager.removeListener((ContentManagerListener) this);
            downloadManager.removeIssueStateListener((IssueStateListener) this);
        }
        issueStateListening = listening;
    }

    @JavascriptInterface
    public void hasKioskUpdateListeners(final boolean listening) {
        LOG.debug("StorefrontJavaScriptInterface.hasKioskUpdateListeners: {} -> {}", kioskUpdateListening, listening);
        // Without a manager the call returns before the flag is updated, so a later call with
        // listening true still subscribes.
        KioskManager kioskManager = this.kioskManager;
        if (kioskManager == null) {
            LOG.warn("No KioskManager available");
            return;
        }

        if (!kioskUpdateListening && listening) {

            // The created stream stays open; each kiosk event posts a ready-made
            // _notifyKioskUpdate script to the main thread.
            disposables.add(
                    Observable.<String>create(emitter -> subscribeKioskUpdates(kioskManager, emitter))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(webView::executeJavaScript,
                                    StorefrontJavaScriptInterface::logKioskUpdateError));

        } else if (kioskUpdateListening && !listening) {

            // Disposing the subscription runs its cancellable, which removes the kiosk listener.
            // clear() keeps the container usable for a later subscription.
            disposables.clear();

        }

        kioskUpdateListening = listening;
    }

    /**
     * Only errors and issue updates are forwarded; the adapter ignores the other kiosk events.
     */
    private void subscribeKioskUpdates(KioskManager kioskManager, final ObservableEmitter<String> emitter) throws Exception {
        final KioskManager.Listener kioskListener = new KioskManager.ListenerAdapter() {

            @Override
            public void onError(KioskManager.ErrorType errorType, Exception e, Catalog catalog, boolean partialUpdate) {
                try {
                    // Error results carry type FULL or PARTIAL, success false and OFFLINE or
                    // UNKNOWN, for example
                    // {"type":"PARTIAL","success":false,"error_code":"OFFLINE"}.
                    String errorCode = errorType == KioskManager.ErrorType.NO_CONNECTION ? "OFFLINE" : "UNKNOWN";
                    JSONObject result = new JSONObject();
                    result.put("type", partialUpdate ? "PARTIAL" : "FULL");
                    result.put("success", false);
                    result.put("error_code", errorCode);
                    emitter.onNext(String.format("window.purple.storefront._notifyKioskUpdate(%s);", result.toString()));
                } catch (Exception ex) {
                    LOG.warn("Unknown error: {}", ex.getMessage(), ex);
                }
            }

            @Override
            public void onIssueUpdated(Catalog catalog, boolean partialUpdate) {
                try {
                    // Success results carry only the update type and success true.
                    JSONObject result = new JSONObject();
                    result.put("type", partialUpdate ? "PARTIAL" : "FULL");
                    result.put("success", true);
                    emitter.onNext(String.format("window.purple.storefront._notifyKioskUpdate(%s);", result.toString()));
                } catch (Exception ex) {
                    LOG.warn("Unknown error: {}", ex.getMessage(), ex);
                }
            }
        };

        // Unlike observeStorefrontUpdates, this listener is added before the cancellable is set
        // and no refresh is started; it only reports updates triggered elsewhere.
        kioskManager.addListener(kioskListener, false);

        emitter.setCancellable(() -> removeKioskListener(kioskManager, kioskListener));
    }

    private static void removeKioskListener(KioskManager kioskManager, KioskManager.Listener kioskListener) throws Exception {
        kioskManager.removeListener(kioskListener);
    }

    private static void logKioskUpdateError(Throwable e) throws Exception {
        LOG.warn("Error in kiosk update listener: {}", e.getMessage(), e);
    }

    /**
     * The kiosk manager comes from the context, so the context must not be null and both fields
     * stay consistent.
     */
    public void setKioskContext(KioskApplication kioskContext) {
        this.kioskContext = kioskContext;
        this.kioskManager = kioskContext.getKioskManager();
    }

    public void setPurchasesManager(StoreManager purchasesManager) {
        this.purchasesManager = purchasesManager;
    }

    public void setDownloadManager(IssueStorage downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void setConnectivity(ConnectivityMonitor connectivity) {
        this.connectivity = connectivity;
    }

    /**
     * Unregisters the storage listeners without checking issueStateListening and ends the kiosk
     * update stream. Resetting both flags lets a later page reregister through the has...Listeners
     * calls.
     */
    public void release() {
        if (downloadManager != null) {
            downloadManager.removeListener((ContentManagerListener) this);
            downloadManager.removeIssueStateListener((IssueStateListener) this);
        }
        disposables.clear();
        issueStateListening = false;
        kioskUpdateListening = false;
    }

    /**
     * Combines the storage state with purchase data into a JSON object with issueId and state. A
     * JSON failure is turned into an unchecked exception, which fails the surrounding stream.
     */
    private JSONObject issueStateJson(Publication publication) {
        IssueState issueState = downloadManager.getIssueState(publication);
        String stateName = issueStateName(publication, issueState);

        JSONObject result = new JSONObject();
        try {
            result.put("issueId", publication.getId());
            result.put("state", stateName);
        } catch (JSONException e) {
            throw new RuntimeException("Error converting issue state to json", e);
        }

        return result;
    }

    /**
     * The checks run in order and the first match wins. If isExpired returns false the issue is
     * LOCKED, whatever its download state. A coming-soon issue with no contents is COMING_SOON. If
     * isPurchased returns false it is PURCHASABLE. Only after these checks does the storage state
     * decide the label, for example DOWNLOAD_FAILED gives AVAILABLE and OUTDATED gives UPDATE.
     */
    private String issueStateName(Publication publication, IssueState issueState) {
        String stateName;
        if (!purchasesManager.isExpired(publication)) {
            stateName = "LOCKED";
        } else if (publication.isComingSoon() && publication.getContents().isEmpty()) {
            stateName = "COMING_SOON";
        } else if (!purchasesManager.isPurchased(publication)) {
            stateName = "PURCHASABLE";
        } else if (issueState == IssueState.UNAVAILABLE || issueState == IssueState.DOWNLOAD_FAILED) {
            stateName = "AVAILABLE";
        } else if (issueState == IssueState.DOWNLOAD_CANCELLED) {
            stateName = "DOWNLOAD_PAUSED";
        } else if (issueState == IssueState.DOWNLOADING || issueState == IssueState.DOWNLOAD_QUEUED) {
            stateName = "DOWNLOADING";
        } else if (issueState == IssueState.POST_PROCESSING) {
            stateName = "INSTALLING";
        } else if (issueState == IssueState.CURRENT) {
            stateName = "INSTALLED";
        } else if (issueState == IssueState.OUTDATED) {
            stateName = "UPDATE";
        } else {
            // Any storage state not listed above also maps to LOCKED.
            stateName = "LOCKED";
        }
        return stateName;
    }

    /**
     * Does nothing while the page has no issue state listeners. Otherwise it builds an object with
     * issueId, progress and state and runs the notify script on the UI thread, since listener
     * callbacks may arrive on other threads.
     */
    private void sendIssueStateEvent(String id, String stateName, int progress) {
        if (issueStateListening) {
            try {
                JSONObject result = new JSONObject();
                result.put("issueId", id);
                result.put("progress", progress);
                result.put("state", stateName);
                webView.post(() -> evaluateIssueStateScript(result));
            } catch (JSONException e) {
                LOG.warn("Error sending issue state id:{} state:{} progress:{}, error:{}", id, stateName, progress,
                        e.getMessage());
            }
        }
    }

    /**
     * Inserts the event object unquoted as the single argument of _notifyIssueStateChanged.
     */
    private void evaluateIssueStateScript(JSONObject result) {
        webView.executeJavaScript(String.format("window.purple.storefront._notifyIssueStateChanged(%s);", result));
    }

    /**
     * Produces a JavaScript string literal with quotes and escapes added. Because of
     * String.valueOf, a null callback id becomes the string "null" instead of failing.
     */
    private static String quote(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

}
