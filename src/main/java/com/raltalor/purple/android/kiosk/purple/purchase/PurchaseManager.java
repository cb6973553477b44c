/*
 * Tracks which catalog issues and publications the user may read, and drives purchases,
 * subscription codes and entitlement checks for a kiosk app. downloadIssue builds a fresh registry
 * from the catalog. It then merges in grants from stored subscription codes, the billing store's
 * purchases and an entitlement login, verified through SubscriptionApi, and installs that registry
 * on the main thread once all of them finish. Query methods such as getPurchaseState, isPurchased
 * and getPurchaseInfo read the current registry, while code verification, entitlement checks and
 * purchase results write into it directly. Subscription codes persist as JSON in the key-value
 * store, and each listener notification is posted to the main looper over a copy of the listener
 * set.
 */
package com.raltalor.purple.android.kiosk.purple.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.PurchaseState;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.SubscriptionCode;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.HashSetStringTypeToken;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.analytics.events.action.IssueAccessGrantedEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.events.action.IssuePurchaseCancelledEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.events.action.SubscriptionCancelledEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.events.action.SubscriptionCodeAddedEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.events.action.SubscriptionCodeRemovedEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.events.action.SubscriptionStartedEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.purchase.IssuePurchasedEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.purchase.SubscriptionPurchasedEvent;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseRecord;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseRequest;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseType;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementModel;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Product;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;
import com.raltalor.purple.android.kiosk.purple.model.domain.Receipt;
import com.raltalor.purple.android.kiosk.purple.subscriptions.ManageSubscriptionsBase;
import com.raltalor.purple.android.kiosk.subscriptions.SubscriptionCodeResult;

import io.reactivex.SingleSource;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Implementation of {@link StoreManager} backed by a {@link BillingServiceStrategy}.
 */
public class PurchaseManager implements StoreManager, BillingServiceStrategy.BillingListener {

    private static final Logger log = LoggerFactory.getLogger(PurchaseManager.class);

    /**
     * Feature switches: coupon support gates every subscription-code path, and entitlement support
     * gates the entitlement check during a refresh.
     */
    private final KioskAppConfig featureFlags;

    private final BillingServiceStrategy billingStrategy;

    private final SubscriptionApi subscriptionApi;

    private final PersistentDataService keyValueStore;

    private final EntitlementManager entitlementManager;

    private final KioskEventBus eventTracker;

    /**
     * Reads and writes the stored code set and parses the older string sets; the registered
     * deserializer handles SubscriptionCode JSON.
     */
    private final Gson gson;

    /**
     * Bound to the main looper so that every listener callback runs on the UI thread.
     */
    private final Handler mainHandler;

    /**
     * Current registry of per-item states, subscriptions and prices. Its type shares a simple name
     * with the imported per-item PurchaseState but is the registry class from this package.
     * downloadIssue replaces the whole object on completion, so anything written into the old
     * object in the meantime is gone. verifyCodes, redeemCodes, registerListener, reset and the
     * purchase result handlers change it in place.
     */
    private com.raltalor.purple.android.kiosk.purple.purchase.PurchaseState purchaseRegistry;

    /**
     * Copy-on-write, so listeners can be added or removed from any thread while a notification
     * copies the set; the notify methods skip null entries.
     */
    private final Set<StoreListener> listeners;

    public PurchaseManager(
        Context context,
        KioskAppConfig featureFlags,
        BillingServiceStrategy billingStrategy,
        SubscriptionApi subscriptionApi,
        PersistentDataService keyValueStore,
        EntitlementManager entitlementManager,
        KioskEventBus eventTracker
    ) {
        this.featureFlags = featureFlags;
        this.billingStrategy = billingStrategy;
        this.subscriptionApi = subscriptionApi;
        this.keyValueStore = keyValueStore;
        this.entitlementManager = entitlementManager;
        this.eventTracker = eventTracker;
        // Must be built before migrateLegacyCodes runs below, which reads and writes codes through
        // it.
        this.gson = new GsonBuilder().registerTypeAdapter(SubscriptionCode.class, new SubscriptionCode.SubscriptionCodeDeserializer()).create();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Empty until the first downloadIssue completes, so queries made before then find no
        // purchases.
        this.purchaseRegistry = new com.raltalor.purple.android.kiosk.purple.purchase.PurchaseState();
        this.listeners = new CopyOnWriteArraySet<>();
        // Hands this object to the billing strategy as its listener before the constructor has
        // finished.
        this.billingStrategy.initialize(context, this);
        // Moves codes from the older storage keys into the current one; needs keyValueStore and
        // gson to be set above.
        migrateLegacyCodes();
    }

    @Override
    public void restore() {
    }

    /**
     * The new registry is filled off to the side and installed only when the whole chain
     * completes, so readers never see a half-built state. The catalog step finishes first.
     * Subscription codes, store purchases, auto-login and entitlement then run together, each with
     * its errors swallowed (all but auto-login also logged), so one failing source still lets the
     * others and the swap happen. If applyCatalog throws, the chain fails and the old registry
     * stays.
     */
    @Override
    public io.reactivex.Completable downloadIssue(Catalog catalog, boolean force) {
        com.raltalor.purple.android.kiosk.purple.purchase.PurchaseState purchaseState = new com.raltalor.purple.android.kiosk.purple.purchase.PurchaseState();
        // Deferred so the issue list is read only when applyCatalog subscribes to it, after it has
        // indexed the catalog's paid issues.
        io.reactivex.Completable issuesCompletable = io.reactivex.Completable.defer((Callable<CompletableSource>) () -> fetchIssues(purchaseState));
        io.reactivex.Completable catalogCompletable = io.reactivex.Completable.create((CompletableOnSubscribe) emitter -> applyCatalog(catalog, purchaseState, issuesCompletable, emitter));
        io.reactivex.functions.Consumer<Throwable> logError = PurchaseManager::logSubscriptionCheckError;
        return io.reactivex.Completable.concat(Arrays.asList(
            catalogCompletable,
            io.reactivex.Completable.merge(Arrays.asList(
                subscriptionCodesCompletable(purchaseState).doOnError(logError).onErrorComplete(),
                billingCompletable(purchaseState).doOnError(logError).onErrorComplete(),
                entitlementManager.autoLogin().toCompletable().onErrorComplete(),
                entitlementCompletable(purchaseState).doOnError(logError).onErrorComplete()
            ))
        )).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(() -> setPurchaseRegistry(purchaseState));
    }

    /**
     * Collects each indexed paid issue once, newest publication date first (the comparator puts
     * issueB before issueA), and passes the list to fetchList, which writes store prices into
     * those same objects. Runs on the computation scheduler; its result matters only through the
     * warning logged in applyCatalog.
     */
    private CompletableSource fetchIssues(com.raltalor.purple.android.kiosk.purple.purchase.PurchaseState purchaseState) throws Exception {
        return Observable.fromIterable(purchaseState.getIssuesWithProductIds())
            .flatMap(Observable::fromIterable)
            .distinct()
            .sorted((issueA, issueB) -> issueB.getPublicationDate().compareTo(issueA.getPublicationDate()))
            .toList()
            .flatMap((io.reactivex.functions.Function) (io.reactivex.functions.Function<List, SingleSource>) this::fetchList)
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .toCompletable();
    }

    /**
     * Indexes the catalog into the new registry: subscriptions by product id, paid issues that
     * carry a product id as both issues and purchasable items, and a trial grant on each issue of
     * a free-consumable publication. It then starts the price fetch without waiting for it and
     * completes at once, so prices may arrive after the registry is installed.
     */
    private void applyCatalog(Catalog catalog, com.raltalor.purple.android.kiosk.purple.purchase.PurchaseState purchaseState, io.reactivex.Completable completable, io.reactivex.CompletableEmitter emitter) throws Exception {
        for (Publication2 publication2 : catalog.getPublications()) {
            for (Subscription remoteSubscription2 : publication2.getSubscriptions()) {
                purchaseState.addSubscriptionForProductId(remoteSubscription2.getProductId(), remoteSubscription2);
            }
        }
        // Analytics flags start false on each refresh; the trial loop below and the later receipt
        // checks set them back to true where they apply.
        if (eventTracker != null) {
            eventTracker.setProperty("HAS_ACTIVE_SUBSCRIPTION_CODE", false);
            eventTracker.setProperty("HAS_ACTIVE_SUBSCRIPTION", false);
            eventTracker.setProperty("HAS_ACTIVE_TRIAL", false);
        }
        for (Publication2 publication2Remote : catalog.getPublications()) {
            boolean isPublicationFree = publication2Remote.isFreeConsumable();
            for (Issue remoteIssue : publication2Remote.getCategories()) {
                // Unpaid issues and issues without a product id are never indexed, so getIssues
                // and getPurchasableItems do not return them and no price is fetched for them.
                if (remoteIssue.isPaid() && remoteIssue.hasProductId()) {
                    String issueKey = remoteIssue.getProductId();
                    purchaseState.addIssueForProductId(issueKey, remoteIssue);
                    purchaseState.addPurchasableItemForProductId(issueKey, remoteIssue);
                }
                // Applies whether or not the issue is paid and is keyed by issue id, so
                // getPurchaseState resolves it to TrialState, which outranks every other state.
                if (isPublicationFree) {
                    purchaseState.addPurchaseForIssue(remoteIssue.getId(), TrialState.INSTANCE);
                }
            }
            if (isPublicationFree) {
                if (eventTracker != null) {
                    eventTracker.setProperty("HAS_ACTIVE_TRIAL", true);
                }
            }
        }
        // A failed price fetch only produces a warning and does not fail the refresh.
        completable.subscribe(() -> { }, throwable -> log.warn("Cannot fetch the prices: {}", throwable.getMessage()));
        emitter.onComplete();
    }

    /**
     * Shared error hook for the code, billing and entitlement checks in downloadIssue;
     * onErrorComplete drops the error afterwards.
     */
    private static void logSubscriptionCheckError(Throwable throwable) throws Exception {
        log.warn("Error during remote subscription check: {}", throwable.getMessage(), throwable);
    }

    /**
     * Runs from doOnComplete after observeOn(mainThread), so the swap happens on the main thread;
     * listeners then receive onIdle.
     */
    private void setPurchaseRegistry(com.raltalor.purple.android.kiosk.purple.purchase.PurchaseState purchaseState) throws Exception {
        this.purchaseRegistry = purchaseState;
        notifySubscriptionActive();
    }

    /**
     * Looks first under the item's own id in the issue map, then, for an Issue, under its
     * publication id in the publication map, and picks the highest-ranked state with resolveState.
     * For example, an issue with no entry of its own whose publication holds
     * {SubscriptionCodePurchaseState, PurchaseLoadingState} yields PurchaseLoadingState. Returns
     * null when neither lookup finds a non-empty set.
     */
    @Override
    public PurchaseState getPurchaseState(Publication publication) {
        Set<PurchaseState> statesForProduct = purchaseRegistry.getPurchaseForIssue(publication.getId());
        if (statesForProduct != null && !statesForProduct.isEmpty()) {
            return resolveState(statesForProduct);
        }
        if (publication instanceof Issue) {
            Issue issue = (Issue)publication;
            Set<PurchaseState> statesForIssues = purchaseRegistry.getPurchaseForPublication(issue.getPublicationId());
            if (statesForIssues != null && !statesForIssues.isEmpty()) {
                return resolveState(statesForIssues);
            }
        }
        return null;
    }

    /**
     * Unpaid items count as purchased; a paid one needs at least one recorded state under its own
     * id or, for an issue, under its publication's id.
     */
    @Override
    public boolean isPurchased(Publication publication) {
        if (publication.isPaid()) {
            return getPurchaseState(publication) != null;
        }
        return true;
    }

    /**
     * Returns false only for a locked item without an entitlement grant; an unlocked item, or a
     * locked one with such a grant, gives true.
     */
    @Override
    public boolean isExpired(Publication publication) {
        if (publication.isLocked()) {
            if (hasEntitlementPurchase(publication)) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * fetchList emits the same list it was given, so element 0 is this very product object with
     * its price fields set.
     */
    @Override
    public <T extends Product> Single<T> fetch(T product) {
        return fetchList(Collections.singletonList(product)).map(products -> products.get(0));
    }

    /**
     * Deferred so the store is queried on each subscription. The ids of the items returned by
     * getPurchasableItemsWithPrices go to the store in one query. applyPrices then writes the
     * answers into the input products, and the input list itself, not a copy, is emitted. A failed
     * store query fails the Single and leaves the products untouched.
     */
    @Override
    public <T extends Product> Single<List<T>> fetchList(List<T> input) {
        return Single.defer(() -> {
            return Observable.fromIterable(PurchasableItemsKt.getPurchasableItemsWithPrices(input))
                .map(Product::getProductId)
                .toList()
                .flatMap((io.reactivex.functions.Function) ids -> billingStrategy.queryProductDetails((List<String>) ids))
                .doOnSuccess((io.reactivex.functions.Consumer<Map>) map -> applyPrices(input, map))
                .flatMap((io.reactivex.functions.Function) map -> Single.just(input));
        });
    }

    /**
     * Raw types because the calling Rx lambdas are untyped. Each product whose id is in the
     * store's map gets its amount, currency code and formatted price; products the store did not
     * return keep their current values.
     */
    private static void applyPrices(List products, Map map) throws Exception {
        for (int i = 0, n = products.size(); i < n; i++) {
            Product p = (Product) products.get(i);
            BillingServiceStrategy.ProductDetails price = (BillingServiceStrategy.ProductDetails) map.get(p.getProductId());
            if (price != null) {
                p.setPrice(price.getPriceAmount());
                p.setCurrency(price.getPriceCurrencyCode());
                p.setFormattedPrice(price.getPriceFormatted());
            }
        }
    }

    /**
     * An empty or null id only logs a warning, and listeners hear nothing. Otherwise the product's
     * store details are cached in the registry before the billing flow launches, so
     * getPurchaseState(PurchaseRequest) can attach price and currency to the purchase event. If
     * the store query fails, listeners get onPurchaseFailed with BILLING_UNAVAILABLE.
     */
    @SuppressLint("CheckResult")
    @Override
    public void startPurchase(Activity activity, String productId) {
        if (TextUtils.isEmpty(productId)) {
            log.warn("Cannot start purchase flow for empty product id");
            return;
        }

        billingStrategy.queryProductDetails(Collections.singletonList(productId))
            .subscribe(map -> {
                purchaseRegistry.addPriceInfos(map);
                billingStrategy.launchPurchase(activity, productId);
            }, throwable -> onStoreUnavailable(productId, throwable));
    }

    /**
     * Same sequence as startPurchase, but launches the subscription flow; the cached details later
     * supply price and currency for the subscription purchase event.
     */
    @SuppressLint("CheckResult")
    @Override
    public void startStoreFlow(Activity activity, String productId) {
        log.debug("subscribe[activity={}, productId={}]", activity, productId);

        if (TextUtils.isEmpty(productId)) {
            log.warn("Cannot start subscribe flow for empty product id");
            return;
        }

        billingStrategy.queryProductDetails(Collections.singletonList(productId))
                .subscribe(map -> {
                    purchaseRegistry.addPriceInfos(map);
                    billingStrategy.launchSubscription(activity, productId);
                }, throwable -> onStoreUnavailable(productId, throwable));
    }

    /** The store could not be asked for the product (e.g. no Play Store): the purchase fails as billing unavailable. */
    private void onStoreUnavailable(String productId, Throwable throwable) {
        log.warn("Cannot start the purchase of {}: {}", productId, throwable.getMessage());
        onPurchaseFailed(productId, FailureReason.BILLING_UNAVAILABLE);
    }

    /**
     * Forwards the activity result untouched to the billing strategy.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.debug("handleBillingResult[requestCode={}, resultCode={}, data={}]", requestCode, resultCode, data);

        billingStrategy.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void addListener(StoreListener storeListener) {
        listeners.add(storeListener);
    }

    @Override
    public void unregisterListener(StoreListener storeListener) {
        listeners.remove(storeListener);
    }

    /**
     * With coupons disabled, listeners get onCancelled and nothing is sent; otherwise the single
     * code goes through activateCodes.
     */
    @Override
    public void addCode(SubscriptionCode subscriptionCode) {
        if (!featureFlags.isCouponsEnabled()) {
            notifyError();
            return;
        }

        Set<SubscriptionCode> set = Collections.singleton(subscriptionCode);
        activateCodes(set);
    }

    /**
     * Fire-and-forget wrapper around verifyCodes, which already notifies listeners. The error
     * fallback turns any failure into a failure result so the bare subscribe() has an outcome to
     * consume; verifyCodes' own error hook has already run by then.
     */
    public void activateCodes(Set<SubscriptionCode> subscriptionCodes) {
        if (!featureFlags.isCouponsEnabled()) {
            notifyError();
            return;
        }

        verifyCodes(subscriptionCodes).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorResumeNext(throwable -> {
            log.warn("Failed to activate subscription codes: {}, e: {}", subscriptionCodes, throwable.getMessage());
            return Single.just(SubscriptionCodeResult.failure(throwable));
        }).subscribe();
    }

    /**
     * Sends the new codes together with every stored one as a single comma-joined receipt, because
     * the stored set is rewritten from the server's answer. The call fails without saving when
     * every new code is reported invalid, and fails after clearing storage when no code survives.
     * Otherwise it grants SubscriptionCodePurchaseState to the receipt's issues and publications
     * and saves the surviving codes. For example, stored {A} plus new {B}: if B is invalid the
     * call fails and keeps {A}; if A is invalid it saves {B} and succeeds.
     */
    @Override
    public Single<SubscriptionCodeResult> verifyCodes(Set<SubscriptionCode> codes) {
        return Single.defer(() -> {
            if (!featureFlags.isCouponsEnabled()) {
                return Single.just(SubscriptionCodeResult.failure(new Exception("Subscription codes not enabled")));
            }

            // Union of the new and stored codes, sent and later saved as one set.
            Set<SubscriptionCode> allCodes = new HashSet<>(codes);
            allCodes.addAll(getCodes());
            List<String> list = kotlin.collections.CollectionsKt.map(allCodes, SubscriptionCode::getCode);
            String input = Joiner.on(',').join(list);
            Map<String, String> extras = new HashMap<>(1);
            extras.put("receipt", input);

            return subscriptionApi.verify(
                "subscriptionCode",
                new SubscriptionApi.ReceiptRequest(extras, "subscriptionCode")
            ).map(responseWithReceipt -> {
                // Same set object as allCodes, so the removals below shrink allCodes too.
                Set remainingCodes = allCodes;
                Receipt receipt = responseWithReceipt.body();
                if (receipt != null) {
                    if (receipt.getInvalidCodes() != null) {
                        // The server reports invalid codes as one comma-separated string, turned
                        // back into SubscriptionCode objects so they can be removed from the set.
                        List invalidCodesList = kotlin.collections.CollectionsKt.map(Splitter.on(',').splitToList((CharSequence) receipt.getInvalidCodes()), SubscriptionCode::new);
                        remainingCodes.removeAll(invalidCodesList);
                        // If no new code was given, containsAll is true, so any reported invalid
                        // code fails the call.
                        if (invalidCodesList.containsAll(codes)) {
                            return SubscriptionCodeResult.failure(new Exception("Invalid codes"));
                        }
                    }

                    // Nothing valid remains, so the stored set is overwritten with an empty one
                    // before failing.
                    if (remainingCodes.isEmpty()) {
                        saveSubscriptionCodes(remainingCodes);
                        return SubscriptionCodeResult.failure(new Exception("Invalid codes"));
                    }

                    // Grants are written into the live registry, not into one that a running
                    // downloadIssue is building.
                    for (String issueKey : receipt.getIssueIds()) {
                        purchaseRegistry.addPurchaseForIssue(issueKey, SubscriptionCodePurchaseState.INSTANCE);
                    }
                    for (String productId : receipt.getProductIds()) {
                        purchaseRegistry.addPurchaseForPublication(productId, SubscriptionCodePurchaseState.INSTANCE);
                    }

                    if (eventTracker != null) {
                        for (SubscriptionCode subscriptionCode : codes) {
                            eventTracker.track(new SubscriptionCodeAddedEvent(subscriptionCode.getCode()));
                        }
                        // True whenever new codes were given, even if some of them were just
                        // reported invalid.
                        eventTracker.setProperty("HAS_ACTIVE_SUBSCRIPTION_CODE", !codes.isEmpty());
                    }

                    saveSubscriptionCodes(remainingCodes);

                    return SubscriptionCodeResult.success();
                } else {
                    // A response without a body is a failure result rather than an error, so
                    // listeners get onCompleted.
                    return SubscriptionCodeResult.failure(SubscriptionErrors.emptyResponse());
                }
            });
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess((io.reactivex.functions.Consumer<SubscriptionCodeResult>) result -> {
            if (result.isSuccess()) {
                notifySubscriptionCodeActive();
            } else {
                notifySubscriptionCodeInactive();
            }
        }).doOnError(throwable -> {
            if (throwable instanceof SubscriptionErrors.RejectedException) {
                notifySubscriptionCodeInactive();
            } else {
                notifyError();
            }
        });
    }

    /**
     * With coupons disabled, listeners get onCancelled. Otherwise redeemCodes runs
     * fire-and-forget, with errors logged and turned into a failure result.
     */
    @Override
    public void removeCode(SubscriptionCode subscriptionCode) {
        if (!featureFlags.isCouponsEnabled()) {
            notifyError();
            return;
        }

        redeemCodes(Collections.singleton(subscriptionCode)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorResumeNext(throwable -> {
            log.warn("Failed to deactivate subscription code: {}, e: {}", subscriptionCode, throwable.getMessage());
            return Single.just(SubscriptionCodeResult.failure(throwable));
        }).subscribe();
    }

    /**
     * Drops the given codes from storage and withdraws every SubscriptionCodePurchaseState grant
     * named in the receipt that getReceipt returns for subscriptionCode, not only the grants of
     * the removed codes. It then re-verifies any codes left so that their grants come back. With
     * no stored codes it succeeds at once, without contacting the server or tracking events.
     * Unlike verifyCodes there is no error hook, so a failed re-verification reaches only the
     * subscriber.
     */
    @Override
    public Single<SubscriptionCodeResult> redeemCodes(Set<SubscriptionCode> codes) {
        return Single.defer(() -> {
            if (!featureFlags.isCouponsEnabled()) {
                return Single.just(SubscriptionCodeResult.failure(new Exception("Subscription codes not enabled")));
            }

            Set<SubscriptionCode> remainingCodes = getCodes();
            if (remainingCodes.isEmpty()) {
                return Single.just(SubscriptionCodeResult.success());
            }

            remainingCodes.removeAll(codes);
            // Returns the receipt directly, so this call completes inside the deferred block on
            // the io scheduler set below.
            Receipt receipt = subscriptionApi.getReceipt("subscriptionCode");

            if (receipt != null) {
                for (String productId : receipt.getIssueIds()) {
                    purchaseRegistry.removePurchaseForIssue(productId, SubscriptionCodePurchaseState.INSTANCE);
                }
                for (String productId : receipt.getProductIds()) {
                    purchaseRegistry.removePurchaseForPublication(productId, SubscriptionCodePurchaseState.INSTANCE);
                }
            }

            if (eventTracker != null) {
                for (SubscriptionCode subscriptionCode : codes) {
                    eventTracker.track(new SubscriptionCodeRemovedEvent(subscriptionCode.getCode()));
                }
            }

            // Saving must come before the re-verification below, which reads the stored codes
            // again and would otherwise resend the removed ones.
            saveSubscriptionCodes(remainingCodes);

            if (remainingCodes.isEmpty()) {
                return Single.just(SubscriptionCodeResult.success());
            }

            // Re-verifies the remaining stored codes against the live registry and emits success
            // once that finishes.
            return subscriptionCodesCompletable(purchaseRegistry).toSingleDefault(SubscriptionCodeResult.success());
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess((io.reactivex.functions.Consumer<SubscriptionCodeResult>) result -> {
            if (result.isSuccess()) {
                notifySubscriptionCodeActive();
            } else {
                notifySubscriptionCodeInactive();
            }
        });
    }

    /**
     * With coupons disabled this returns an immutable empty set. Otherwise the stored JSON is
     * parsed afresh on each call, or a new empty HashSet is returned when nothing is stored.
     */
    @Override
    public Set<SubscriptionCode> getCodes() {
        if (!featureFlags.isCouponsEnabled()) {
            return Collections.emptySet();
        }

        String codesRecord = keyValueStore.restore("kiosk_subscription_codes_sorted",

         null);

        if (!TextUtils.isEmpty(codesRecord)) {
            return gson.fromJson(codesRecord, SubscriptionCode.subscriptionCodesType);
        }
        return new HashSet<>();
    }

    /**
     * Parses the stored codes each time it is called.
     */
    public boolean hasSubscriptionCodeSet() {
        return !getCodes().isEmpty();
    }

    /**
     * Same two-step lookup as getPurchaseState, but returns the subscription model recorded for
     * the item or its publication, or null.
     */
    @Override
    public Subscription getPurchaseInfo(Publication publication) {
        Subscription subscription = purchaseRegistry.getSubscriptionForIssue(publication.getId());
        if (subscription != null) {
            return subscription;
        }
        if (publication instanceof Issue) {
            Issue issue = (Issue)publication;
            subscription = purchaseRegistry.getSubscriptionForPublication(issue.getPublicationId());
            return subscription;
        }
        return null;
    }

    @Override
    public boolean isSubscribed(String productId) {
        return purchaseRegistry.isSubscriptionActive(productId);
    }

    @Override
    public Subscription findPurchase(String productId) {
        return purchaseRegistry.getSubscription(productId);
    }

    @Override
    public List<Issue> getIssues(String productId) {
        return purchaseRegistry.getIssues(productId);
    }

    /**
     * Despite its name, this does not add the listener to the notified set. It verifies the
     * entitlement access token with the server and grants PurchaseEmptyState to the returned
     * issues and publications in the live registry. Every registered listener, and the given one
     * when not null, then gets onSubscribed on a body, onSynced on an empty body or a
     * non-rejection error, and onVerified on a RejectedException.
     */
    @SuppressLint("CheckResult")
    @Override
    public void registerListener(final StoreListener storeListener) {
        Map<String, String> extras = new HashMap<>();
        extras.put("receipt", entitlementManager.getAccessToken());
        SubscriptionApi.ReceiptRequest requestBody = new SubscriptionApi.ReceiptRequest(extras, "entitlement");

        subscriptionApi.verify("entitlement", requestBody).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                (io.reactivex.functions.Consumer<Response<Receipt>>) response -> {
                    Receipt receipt = response.body();
                    if (receipt != null) {
                        for (String issueKey : receipt.getIssueIds()) {
                            purchaseRegistry.addPurchaseForIssue(issueKey, PurchaseEmptyState.INSTANCE);
                        }
                        for (String productId : receipt.getProductIds()) {
                            purchaseRegistry.addPurchaseForPublication(productId, PurchaseEmptyState.INSTANCE);
                        }
                        notifyPurchaseSucceeded();
                        if (storeListener != null) {
                            storeListener.onSubscribed();
                        }
                    } else {
                        notifyPurchaseCancelled();
                        if (storeListener != null) {
                            storeListener.onSynced();
                        }
                    }
                },
                (io.reactivex.functions.Consumer<Throwable>) throwable -> {
                    if (throwable instanceof SubscriptionErrors.RejectedException) {
                        notifyPurchaseFailed();
                        if (storeListener != null) {
                            storeListener.onVerified();
                        }
                    } else {
                        notifyPurchaseCancelled();
                        if (storeListener != null) {
                            storeListener.onSynced();
                        }
                    }
                }
            );

    }

    /**
     * Checks the registry's entitlement record for the item's own id first; PurchaseEmptyState is
     * the marker that registerListener and entitlement receipts in verifyReceipt write.
     */
    public boolean hasEntitlementPurchase(Publication publication) {
        if (purchaseRegistry.hasEntitlementPurchase(publication.getId())) {
            return true;
        }
        // an entitlement may also grant the issue's whole publication
        String publicationId = publication instanceof Issue ? ((Issue) publication).getPublicationId() : null;
        Set<PurchaseState> publicationStates = publicationId != null ? purchaseRegistry.getPurchaseForPublication(publicationId) : null;
        return publicationStates != null && publicationStates.contains(PurchaseEmptyState.INSTANCE);
    }

    /**
     * Passes PurchaseEmptyState, the entitlement marker, to removeAllPurchases on the live
     * registry, then posts onRefreshed to listeners.
     */
    @Override
    public void reset() {
        purchaseRegistry.removeAllPurchases(PurchaseEmptyState.INSTANCE);
        notifyAllListeners();
    }

    /**
     * Deferred so the coupon flag and the stored codes are read when subscribed, not when the
     * chain is built; redeemCodes relies on this to send the codes it has just saved.
     */
    private io.reactivex.Completable subscriptionCodesCompletable(com.raltalor.purple.android.kiosk.purple.purchase.PurchaseState purchaseState) {
        return io.reactivex.Completable.defer((Callable<? extends CompletableSource>) () -> fetchSubscriptionCodes(purchaseState));
    }

    /**
     * Does nothing when coupons are off or nothing is stored. Otherwise all stored codes go to the
     * server as one comma-joined receipt. The ManageSubscriptionsBase model makes verifyReceipt
     * record the result as SubscriptionCodePurchaseState, and subscriptionCode serves both as the
     * product id passed to verify and as the registry key.
     */
    private CompletableSource fetchSubscriptionCodes(com.raltalor.purple.android.kiosk.purple.purchase.PurchaseState purchaseState) throws Exception {
        if (!featureFlags.isCouponsEnabled()) {
            return io.reactivex.Completable.complete();
        }

        if (hasSubscriptionCodeSet()) {
            Subscription subscription = new ManageSubscriptionsBase();
            // blockingGet returns at once because the source is an in-memory set.
            List<String> codes = Observable.fromIterable(getCodes()).map(SubscriptionCode::getCode).toList().blockingGet();
            String codesString = Joiner.on(',').join(codes);

            subscription.setProductId("subscriptionCode");

            Map<String, String> extras = new HashMap<>();
            extras.put("receipt", codesString);
            return io.reactivex.Completable.fromSingle(verifyReceipt(subscription, new SubscriptionApi.ReceiptRequest(extras, "subscriptionCode"), purchaseState));
        }
        return io.reactivex.Completable.complete();
    }

    /**
     * Overwrites the single storage key with the JSON of the whole set; saving an empty set leaves
     * getCodes with nothing to return.
     */
    private void saveSubscriptionCodes(Set<SubscriptionCode> subscriptionCodes) {
        String sortedCodes = gson.toJson(subscriptionCodes);
        keyValueStore.store("kiosk_subscription_codes_sorted", sortedCodes);
    }

    /**
     * Acts only while any of the three older keys holds a value. Their codes are merged into one
     * set and written to the current key, and the old keys are removed, so later runs find nothing
     * to do. Saving replaces the current key's contents rather than adding to them. A key whose
     * JSON fails to parse is logged and still removed.
     */
    void migrateLegacyCodes() {
        String legacySubscriptionCode = keyValueStore.restore("subscription_code", null);
        String legacyCouponCodes = keyValueStore.restore("kiosk_coupon_codes", null);
        String legacySubscriptionCodes = keyValueStore.restore("kiosk_subscription_codes", null);

        boolean hasLegacySubscriptionCode = !TextUtils.isEmpty(legacySubscriptionCode);
        boolean hasLegacyCouponCodes = !TextUtils.isEmpty(legacyCouponCodes);
        boolean hasLegacySubscriptionCodes = !TextUtils.isEmpty(legacySubscriptionCodes);

        if (hasLegacySubscriptionCode || hasLegacyCouponCodes || hasLegacySubscriptionCodes) {
            Set<SubscriptionCode> migratedCodes = new HashSet<>(4);
            // This key holds one plain code string; the other two hold JSON string sets.
            if (hasLegacySubscriptionCode) {
                migratedCodes.add(new SubscriptionCode(legacySubscriptionCode));
            }
            if (hasLegacyCouponCodes) {
                try {
                    Set<String> couponCodes = gson.fromJson(legacyCouponCodes, new HashSetStringTypeToken().getType());
                    for (String couponCode : couponCodes) {
                        migratedCodes.add(new SubscriptionCode(couponCode));
                    }
                } catch (Exception e) {
                    log.warn("Error during migration of coupon codes: {}", e);
                }
            }
            if (hasLegacySubscriptionCodes) {
                try {
                    Set<String> subscriptionCodes = gson.fromJson(legacySubscriptionCodes, new HashSetStringTypeToken().getType());
                    for (String subscriptionCode : subscriptionCodes) {
                        migratedCodes.add(new SubscriptionCode(subscriptionCode));
                    }
                } catch (Exception e) {
                    log.warn("Error during migration of subscription codes: {}", e);
                }
            }

            saveSubscriptionCodes(migratedCodes);

            keyValueStore.remove("subscription_code");
            keyValueStore.remove("kiosk_coupon_codes");
            keyValueStore.remove("kiosk_subscription_codes");
        }
    }

    private io.reactivex.Completable entitlementCompletable(com.raltalor.purple.android.kiosk.purple.purchase.PurchaseState purchaseState) {
        return io.reactivex.Completable.defer((Callable<? extends CompletableSource>) () -> fetchEntitlement(purchaseState));
    }

    /**
     * Skipped unless entitlement support is on and the user is logged in at subscription time. The
     * access token is sent as the receipt, and the EntitlementModel makes verifyReceipt record its
     * grants as PurchaseEmptyState.
     */
    private CompletableSource fetchEntitlement(com.raltalor.purple.android.kiosk.purple.purchase.PurchaseState purchaseState) throws Exception {
        if (!featureFlags.isEntitlementEnabled() || !entitlementManager.isLoggedIn()) {
            return io.reactivex.Completable.complete();
        }

        Subscription subscription = new EntitlementModel();
        String entitlement = entitlementManager.getAccessToken();

        subscription.setProductId("entitlement");

        Map<String, String> extras = new HashMap<>();
        extras.put("receipt", entitlement);
        return io.reactivex.Completable.fromSingle(verifyReceipt(subscription, new SubscriptionApi.ReceiptRequest(extras, "entitlement"), purchaseState));
    }

    private io.reactivex.Completable billingCompletable(com.raltalor.purple.android.kiosk.purple.purchase.PurchaseState purchaseState) {
        return io.reactivex.Completable.defer((Callable<? extends CompletableSource>) () -> observeBillingPurchases(purchaseState));
    }

    /**
     * Splits the store's purchase stream in two: subscription records are verified with the
     * server, and single purchases are recorded directly as PurchaseLoadingState. autoConnect(2)
     * delays the store subscription until both branches below have subscribed, so neither misses
     * early records. The result completes only when the store's stream completes.
     */
    private CompletableSource observeBillingPurchases(com.raltalor.purple.android.kiosk.purple.purchase.PurchaseState purchaseState) throws Exception {
        final String subscriptionType = billingStrategy.getStrategyName();

        Observable<PurchaseRecord> sharedPurchases = billingStrategy.observePurchases().publish().autoConnect(2);

        Observable<String> subscriptionIds =
            sharedPurchases
                .filter(PurchaseManager::isSubscriptionPurchase)
                .map(PurchaseRecord::getProductId);

        // Products for which the store gives no localized prices are dropped and never verified.
        Observable<Pair<String, Map<String, String>>> subscriptionPrices =
            subscriptionIds.map(this::pairWithPrices)
                .filter(PurchaseManager::hasPrices);

        // Verification calls run on the io scheduler, one request per subscription record.
        Observable<Pair<String, Receipt>> subscriptionVerification =
            subscriptionPrices
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(pair -> verifyProductPurchase(subscriptionType, purchaseState, pair));

        Observable<PurchaseRecord> singlePurchases = sharedPurchases.filter(PurchaseManager::isSinglePurchase);

        // Writes into the registry being built for this refresh, not into the live one.
        Observable<PurchaseRecord> singlePurchaseRecord = singlePurchases.doOnNext(record -> recordSinglePurchase(purchaseState, record));

        // both end with the store's error, if any: delivered once (the second made the app's Rx error handler end it)
        return io.reactivex.Completable.mergeDelayError(Arrays.asList(
            subscriptionVerification.ignoreElements(),
            singlePurchaseRecord.ignoreElements()
        ));
    }

    private static boolean isSubscriptionPurchase(PurchaseRecord token) throws Exception {
        return token.getPurchaseType() == PurchaseType.SUBSCRIPTION;
    }

    /**
     * The strategy's localized price map may be null or empty; hasPrices filters such pairs out.
     */
    private Pair<String, Map<String, String>> pairWithPrices(String productId) throws Exception {
        return Pair.create(productId, billingStrategy.getLocalizedPrices(productId));
    }

    private static boolean hasPrices(Pair<String, Map<String, String>> pair) throws Exception {
        return pair.second != null && !pair.second.isEmpty();
    }

    /**
     * Adds the product id to the price map and sends that map as the receipt, typed by the billing
     * strategy's name. A plain Subscription model makes verifyReceipt record the grants as
     * SubscriptionPurchaseState, and the product id is paired with the response body.
     */
    private ObservableSource<Pair<String, Receipt>> verifyProductPurchase(String subscriptionType, com.raltalor.purple.android.kiosk.purple.purchase.PurchaseState purchaseState, Pair<String, Map<String, String>> pair) throws Exception {
        String productId = pair.first;
        Map<String, String> priceMap = pair.second;
        priceMap.put("productId", productId);

        Subscription subscription = new Subscription();
        subscription.setProductId(productId);
        return verifyReceipt(subscription, new SubscriptionApi.ReceiptRequest(priceMap, subscriptionType), purchaseState).toObservable().map(response -> Pair.create(productId, response.body()));
    }

    private static boolean isSinglePurchase(PurchaseRecord record) throws Exception {
        return record.getPurchaseType() == PurchaseType.SINGLE_PURCHASE;
    }

    /**
     * Marks the product id with PurchaseLoadingState in the registry being built and flags the
     * issue purchase for analytics.
     */
    private void recordSinglePurchase(com.raltalor.purple.android.kiosk.purple.purchase.PurchaseState purchaseState, PurchaseRecord record) throws Exception {
        purchaseState.addPurchaseForProductId(record.getProductId(), PurchaseLoadingState.INSTANCE);
        if (eventTracker != null) {
            eventTracker.setProperty("HAS_PURCHASED_ISSUE", true);
        }
    }

    /**
     * Records the subscription model under its product id before the call, so the registry holds
     * the model even if verification fails. On a response, the model's class picks the grant
     * state. A reset receipt first drops the product's earlier issue and publication links; then
     * each listed issue and publication gets the state and a link back to the product. Listeners
     * get onIdle for store subscriptions, which are also marked active, onStarted for codes, or
     * onSubscribed for entitlements.
     */
    private Single<Response<Receipt>> verifyReceipt(Subscription remoteSubscription, SubscriptionApi.ReceiptRequest request, com.raltalor.purple.android.kiosk.purple.purchase.PurchaseState purchaseState) {
        String productId = remoteSubscription.getProductId();
        purchaseState.addSubscriptionForProductId(productId, remoteSubscription);
        return subscriptionApi.verify(productId, request).doOnSuccess((io.reactivex.functions.Consumer<Response<Receipt>>) response -> {
            Receipt receipt = response.body();
            PurchaseState state = stateForSubscription(remoteSubscription);
            if (receipt.isReset()) {
                purchaseState.removeSubscriptionProductIdLinks(productId);
            }
            for (String issueKey : receipt.getIssueIds()) {
                purchaseState.addPurchaseForIssue(issueKey, state);
                purchaseState.addSubscriptionProductIdForIssueId(productId, issueKey);
            }
            for (String productIdPurchase : receipt.getProductIds()) {
                purchaseState.addPurchaseForPublication(productIdPurchase, state);
                purchaseState.addSubscriptionProductIdForPublicationId(productId, productIdPurchase);
            }
            if (eventTracker != null) {
                // A receipt with no issues and no publications sets the matching flag to false;
                // entitlement grants set neither flag.
                boolean hasIssues = !receipt.getIssueIds().isEmpty();
                boolean hasPublications = !receipt.getProductIds().isEmpty();
                if (state instanceof SubscriptionCodePurchaseState) {
                    eventTracker.setProperty("HAS_ACTIVE_SUBSCRIPTION_CODE", hasIssues || hasPublications);
                } else if (!(state instanceof PurchaseEmptyState)) {
                    eventTracker.setProperty("HAS_ACTIVE_SUBSCRIPTION", hasIssues || hasPublications);
                }
            }
            if (state instanceof SubscriptionPurchaseState) {
                purchaseState.addActiveSubscription(productId);
                notifySubscriptionActive();
            } else if (state instanceof SubscriptionCodePurchaseState) {
                notifySubscriptionCodeActive();
            } else if (state instanceof PurchaseEmptyState) {
                notifyPurchaseSucceeded();
            }
        });
    }

    /**
     * Handles a completed store purchase. For a single purchase, the product is marked
     * PurchaseLoadingState in the live registry and listeners get onPurchaseSucceeded with a null
     * receipt at once. Each Issue bought with that product id is then tracked, with a purchase
     * event only when startPurchase cached its price. For a subscription, server verification runs
     * asynchronously while the start and purchase events are tracked immediately.
     */
    @Override
    public void getPurchaseState(PurchaseRequest request) {
        String productID = request.getProductId();
        switch (request.getKind()) {
            case INAPP:
                purchaseRegistry.addPurchaseForProductId(productID, PurchaseLoadingState.INSTANCE);
                notifySucceeded(productID, null);

                List<Product> boughtItems = purchaseRegistry.getPurchasableItems(productID);
                if (boughtItems != null) {
                    for (Product boughtItem : boughtItems) {
                        if (boughtItem instanceof Issue) {
                            Issue boughtIssue = (Issue) boughtItem;
                            // Notifies the purchase to event tracker
                            if (eventTracker != null) {
                                eventTracker.track(new IssueAccessGrantedEvent(boughtIssue));
                                BillingServiceStrategy.ProductDetails productDetails = purchaseRegistry.getPriceInfo(productID);
                                if (productDetails != null) {
                                    // Bundles the price of the purchased product
                                    Double price = productDetails.getPriceAmount();
                                    String currency = productDetails.getPriceCurrencyCode();
                                    String receipt = request.getReceipt();
                                    eventTracker.track(new IssuePurchasedEvent(boughtIssue, receipt, price, currency));
                                }
                            }
                        }
                    }
                }

                break;
            case SUBSCRIPTION:
                // The verification result arrives later on the main thread; the analytics after
                // this call do not wait for it.
                subscriptionApi.verifySubscription(productID).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                        (io.reactivex.functions.Consumer<Response<Receipt>>) receiptResponse -> {
                            Receipt receipt = receiptResponse.body();
                            Subscription subscription = purchaseRegistry.getSubscription(productID);
                            // Links are dropped before the null checks, so a response for an
                            // unknown subscription or with an empty body still clears them and
                            // notifies no listener.
                            purchaseRegistry.removeSubscriptionProductIdLinks(productID);
                            if (subscription != null && receipt != null) {
                                purchaseRegistry.addActiveSubscription(productID);
                                for (String issueKey : receipt.getIssueIds()) {
                                    purchaseRegistry.addPurchaseForIssue(issueKey, SubscriptionPurchaseState.INSTANCE);
                                    purchaseRegistry.addSubscriptionProductIdForIssueId(productID, issueKey);
                                }
                                for (String productIdMonographics : receipt.getProductIds()) {
                                    purchaseRegistry.addPurchaseForPublication(productIdMonographics, SubscriptionPurchaseState.INSTANCE);
                                    purchaseRegistry.addSubscriptionProductIdForPublicationId(productID, productIdMonographics);
                                }
                                notifySucceeded(productID, receipt);
                            }
                        },
                        (io.reactivex.functions.Consumer<Throwable>) throwable -> {
                            // Both branches report UNKNOWN for the same product id.
                            if (throwable instanceof SubscriptionErrors.RejectedException) {
                                notifyFailed(productID, FailureReason.UNKNOWN);
                            } else {
                                notifyFailed(request.getProductId(), FailureReason.UNKNOWN);
                            }
                        }
                    );

                Subscription currentSubscription = purchaseRegistry.getSubscription(productID);
                if (currentSubscription != null) {
                    if (eventTracker != null) {
                        eventTracker.track(new SubscriptionStartedEvent(currentSubscription));
                        BillingServiceStrategy.ProductDetails productDetails = purchaseRegistry.getPriceInfo(productID);
                        // Without cached store details, the event carries 0.0 and an empty
                        // currency.
                        Double price = 0.0;
                        String currency = "";
                        if (productDetails != null) {
                            price = productDetails.getPriceAmount();
                            currency = productDetails.getPriceCurrencyCode();
                        }
                        eventTracker.track(new SubscriptionPurchasedEvent(currentSubscription, request.getReceipt(), price, currency));
                    }
                }

                break;
        }
    }

    /**
     * Only a cancellation produces analytics: an issue event for each item bought with the product
     * id, and a subscription event if one is registered under that id. Every reason, cancellation
     * included, reaches listeners as onPurchaseFailed.
     */
    @Override
    public void onPurchaseFailed(String productID, FailureReason reason) {
        if (reason == FailureReason.CANCELLED) {
            // Gets subscriptions/purchased items belonging to the given product ID
            List<Product> boughtItems = purchaseRegistry.getPurchasableItems(productID);
            if (boughtItems != null) {
                // Checks what kind of product has to notify at event tracker
                for (Product boughtItem : boughtItems) {
                    if (boughtItem instanceof Issue) {
                        Issue boughtIssue = (Issue) boughtItem;
                        // Notifies the cancellation
                        if (eventTracker != null) {
                            eventTracker.track(new IssuePurchaseCancelledEvent(boughtIssue));
                        }
                    }
                }
            }
            Subscription subscription = purchaseRegistry.getSubscription(productID);
            if (subscription != null && eventTracker != null) {
                eventTracker.track(new SubscriptionCancelledEvent(subscription));
            }
        }

        notifyFailed(productID, reason);
    }

    /**
     * Each notify method copies the listeners at call time, so a listener added or removed
     * afterwards does not change this delivery. It then posts the loop to the main looper, so the
     * callback never runs synchronously, even when called on the main thread. This one calls
     * onPurchaseSucceeded.
     */
    protected void notifySucceeded(String productId, Receipt receipt) {
        Set<StoreListener> clonedListeners = new HashSet<>(listeners);
        runOnMainThread(() -> {
            for (StoreListener listener : clonedListeners) {
                if (listener != null) {
                    listener.onPurchaseSucceeded(productId, receipt);
                }
            }
        });
    }

    /**
     * Calls onPurchaseFailed with the product id and reason.
     */
    protected void notifyFailed(String productId, FailureReason reason) {
        Set<StoreListener> clonedListeners = new HashSet<>(listeners);
        runOnMainThread(() -> {
            for (StoreListener listener : clonedListeners) {
                if (listener != null) {
                    listener.onPurchaseFailed(productId, reason);
                }
            }
        });
    }

    /**
     * Calls onIdle; used after a registry swap and for verified store subscriptions.
     */
    protected void notifySubscriptionActive() {
        Set<StoreListener> clonedListeners = new HashSet<>(listeners);
        runOnMainThread(() -> {
            for (StoreListener listener : clonedListeners) {
                if (listener != null) {
                    listener.onIdle();
                }
            }
        });
    }

    /**
     * Calls onStarted; used for successful code results and verified code receipts.
     */
    protected void notifySubscriptionCodeActive() {
        Set<StoreListener> clonedListeners = new HashSet<>(listeners);
        runOnMainThread(() -> {
            for (StoreListener listener : clonedListeners) {
                if (listener != null) {
                    listener.onStarted();
                }
            }
        });
    }

    /**
     * Calls onCompleted; used for failed or rejected code results.
     */
    protected void notifySubscriptionCodeInactive() {
        Set<StoreListener> clonedListeners = new HashSet<>(listeners);
        runOnMainThread(() -> {
            for (StoreListener listener : clonedListeners) {
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });
    }

    /**
     * Calls onCancelled; used when coupons are disabled and for code verification errors other
     * than a rejection.
     */
    protected void notifyError() {
        Set<StoreListener> clonedListeners = new HashSet<>(listeners);
        runOnMainThread(() -> {
            for (StoreListener listener : clonedListeners) {
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });
    }

    /**
     * Calls onSubscribed; used for entitlement grants.
     */
    protected void notifyPurchaseSucceeded() {
        Set<StoreListener> clonedListeners = new HashSet<>(listeners);
        runOnMainThread(() -> {
            for (StoreListener listener : clonedListeners) {
                if (listener != null) {
                    listener.onSubscribed();
                }
            }
        });
    }

    /**
     * Calls onVerified; used when the entitlement check is rejected.
     */
    protected void notifyPurchaseFailed() {
        Set<StoreListener> clonedListeners = new HashSet<>(listeners);
        runOnMainThread(() -> {
            for (StoreListener listener : clonedListeners) {
                if (listener != null) {
                    listener.onVerified();
                }
            }
        });
    }

    /**
     * Calls onSynced; used when the entitlement check returns no body or fails for another reason.
     */
    protected void notifyPurchaseCancelled() {
        Set<StoreListener> clonedListeners = new HashSet<>(listeners);
        runOnMainThread(() -> {
            for (StoreListener listener : clonedListeners) {
                if (listener != null) {
                    listener.onSynced();
                }
            }
        });
    }

    /**
     * Calls onRefreshed; used after reset.
     */
    protected void notifyAllListeners() {
        Set<StoreListener> clonedListeners = new HashSet<>(listeners);
        runOnMainThread(() -> {
            for (StoreListener listener : clonedListeners) {
                if (listener != null) {
                    listener.onRefreshed();
                }
            }
        });
    }

    /**
     * Always posts, even from the main thread, so the runnable runs on a later pass of the loop.
     */
    protected void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Ranks states as trial, store subscription, loading, entitlement (PurchaseEmptyState), then
     * subscription code, and returns the first one present. For example,
     * {SubscriptionCodePurchaseState, PurchaseEmptyState} gives PurchaseEmptyState. Callers pass
     * only non-empty sets; a set holding none of these five throws.
     */
    private PurchaseState resolveState(Set<PurchaseState> states) {
        if (states.contains(TrialState.INSTANCE)) {
            return TrialState.INSTANCE;
        }
        if (states.contains(SubscriptionPurchaseState.INSTANCE)) {
            return SubscriptionPurchaseState.INSTANCE;
        }
        if (states.contains(PurchaseLoadingState.INSTANCE)) {
            return PurchaseLoadingState.INSTANCE;
        }
        if (states.contains(PurchaseEmptyState.INSTANCE)) {
            return PurchaseEmptyState.INSTANCE;
        }
        if (states.contains(SubscriptionCodePurchaseState.INSTANCE)) {
            return SubscriptionCodePurchaseState.INSTANCE;
        }
        throw new IllegalStateException("No known purchase found");
    }

    /**
     * The model's class, set by the code, entitlement and billing paths, decides the grant:
     * ManageSubscriptionsBase means a code, EntitlementModel an entitlement, and anything else a
     * store subscription.
     */
    private PurchaseState stateForSubscription(Subscription subscription) {
        if (subscription instanceof ManageSubscriptionsBase) {
            return SubscriptionCodePurchaseState.INSTANCE;
        }
        if (subscription instanceof EntitlementModel) {
            return PurchaseEmptyState.INSTANCE;
        }
        return SubscriptionPurchaseState.INSTANCE;
    }
}
