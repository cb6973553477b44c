/*
 * Exposes store operations to page JavaScript. Each @JavascriptInterface method starts an RxJava
 * pipeline against the StoreManager given through setBillingManager. It answers by running a
 * script of the form window.purple.store._onX(callbackId, payload) in the web view, echoing the
 * caller's callbackId so the page can match reply to request. Purchases and subscriptions turn the
 * manager's listener callbacks into an Observable through PurchaseCallbackListener, which is
 * registered before the flow starts and removed when the stream ends. Code and price lookups
 * answer failures with an empty array, while purchases and code changes report a success flag.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.raltalor.purple.android.kiosk.PurchaseListener;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.SubscriptionCode;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.model.JsonUtils;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Product;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;
import com.raltalor.purple.android.kiosk.purple.model.domain.Receipt;
import com.raltalor.purple.android.kiosk.subscriptions.SubscriptionCodeResult;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allows to be called by JS to handle commercial stuff.
 */
public class StoreBridge {

    private static final Logger log = LoggerFactory.getLogger(StoreBridge.class);

    /**
     * Supplies the Activity context that starts purchase flows, and runs every reply script sent
     * back to the page.
     */
    private final PurpleWebView webView;

    /**
     * Read when each flow runs rather than at construction, so it must be set before the page
     * calls any bridge method.
     */
    private StoreManager billingManager;

    public StoreBridge(final PurpleWebView webView) {
        this.webView = webView;
    }

    /**
     * Called by JS to purchase a product. Callback function on JS side is '_onPurchaseFinished'.
     * @param callbackId ID of the callback. This method will receive the same ID in the callback.
     * @param productId ID of product
     */
    @JavascriptInterface
    @SuppressLint("CheckResult")
    public void purchase(final String callbackId, final String productId) {
        log.debug("purchase[callbackId={}, productId={}]", callbackId, productId);
        // Observable.create runs startPurchaseFlow for the subscriber, and subscribeOn moves
        // listener registration and startPurchase onto the main thread, while observeOn delivers
        // the reply there as well. Anything thrown while starting is turned by create into an
        // error, so the page gets success false with UNKNOWN unless it is a
        // BillingFailureException.
        Observable.<Receipt>create(emitter ->
                startPurchaseFlow(productId, emitter))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(receipt -> onPurchaseSuccess(callbackId, receipt), error -> onPurchaseError(callbackId, error));
    }

    private void startPurchaseFlow(final String productId, final ObservableEmitter<Receipt> emitter) throws Exception {
        final PurchaseListener callbacks = new PurchaseCallbackListener(emitter, productId);
        // The cancellable runs when the emitter is disposed or terminates, including after
        // onComplete or onError, so the listener is removed once this purchase is answered and
        // does not hear later purchases.
        emitter.setCancellable(() -> unregisterPurchaseListener(callbacks));
        // Registered before startPurchase so a result the manager reports while starting is not
        // missed.
        billingManager.addListener(callbacks);
        // The cast requires the web view to carry an Activity context; otherwise the
        // ClassCastException ends the flow through onPurchaseError as UNKNOWN.
        final Activity context = (Activity) webView.getContext();
        billingManager.startPurchase(context, productId);
    }

    private void unregisterPurchaseListener(final PurchaseListener callbacks) throws Exception {
        billingManager.unregisterListener(callbacks);
    }

    /**
     * The receipt is not forwarded; the page only learns success, e.g. _onPurchaseFinished("c1",
     * {"success":true}).
     */
    private void onPurchaseSuccess(final String callbackId, final Receipt receipt) throws Exception {
        dispatchResult("_onPurchaseFinished", callbackId, true, null);
    }

    private void onPurchaseError(final String callbackId, final Throwable error) throws Exception {
        log.warn("Error: {}", error.getMessage(), error);
        // A BillingFailureException, raised by PurchaseCallbackListener.onPurchaseFailed, carries
        // the billing reason whose toString becomes error_code; any other error, such as a failure
        // while starting the flow, is reported as UNKNOWN.
        if (error instanceof BillingFailureException) {
            final String errorCode = ((BillingFailureException) error).getFailureReason().toString();
            dispatchResult("_onPurchaseFinished", callbackId, false, errorCode);
        } else {
            dispatchResult("_onPurchaseFinished", callbackId, false, "UNKNOWN");
        }
    }

    /**
     * Called by JS to start a subscription. Callback function on JS side is '_onSubscribeFinished'.
     * @param callbackId ID of the callback. This method will receive the same ID in the callback.
     * @param productId ID of product
     */
    @JavascriptInterface
    @SuppressLint("CheckResult")
    public void subscribe(final String callbackId, final String productId) {
        log.debug("subscribe[callbackId={}, productId={}]", callbackId, productId);
        // Same shape as purchase but without subscribeOn: startSubscribeFlow, listener
        // registration and startStoreFlow run on the thread that called subscribe, and only the
        // reply is moved to the main thread.
        Observable.<Receipt>create(emitter ->
                startSubscribeFlow(productId, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(receipt -> onSubscribeSuccess(callbackId, receipt), error -> onSubscribeError(callbackId, error));
    }

    private void startSubscribeFlow(final String productId, final ObservableEmitter<Receipt> emitter) throws Exception {
        final PurchaseListener callbacks = new PurchaseCallbackListener(emitter, productId);
        emitter.setCancellable(() -> unregisterSubscribeListener(callbacks));
        billingManager.addListener(callbacks);
        // Calling startStoreFlow instead of startPurchase is the only difference from the purchase
        // flow; outcomes still arrive through PurchaseCallbackListener.
        billingManager.startStoreFlow((Activity) webView.getContext(), productId);
    }

    private void unregisterSubscribeListener(final PurchaseListener callbacks) throws Exception {
        billingManager.unregisterListener(callbacks);
    }

    private void onSubscribeSuccess(final String callbackId, final Receipt receipt) throws Exception {
        dispatchResult("_onSubscribeFinished", callbackId, true, null);
    }

    /**
     * Error mapping mirrors onPurchaseError, answering _onSubscribeFinished instead.
     */
    private void onSubscribeError(final String callbackId, final Throwable error) throws Exception {
        log.warn("Error: {}", error.getMessage(), error);
        if (error instanceof BillingFailureException) {
            final String errorCode = ((BillingFailureException) error).getFailureReason().toString();
            dispatchResult("_onSubscribeFinished", callbackId, false, errorCode);
        } else {
            dispatchResult("_onSubscribeFinished", callbackId, false, "UNKNOWN");
        }
    }

    /**
     * Called by JS to retrieve all subscription codes added to the app. Callback function on JS side is '_onSubscriptionCodesLoaded'.
     * @param callbackId ID of the callback. This method will receive the same ID in the callback.
     */
    @JavascriptInterface
    @SuppressLint("CheckResult")
    public void getSubscriptionCodes(final String callbackId) {
        log.debug("getSubscriptionCodes[callbackId={}]", callbackId);
        // Single.defer calls loadSubscriptionCodes only at subscription time, on the main thread,
        // so getCodes is read there and anything it throws becomes an error signal.
        // onErrorResumeNext replaces any error with the empty-array reply, so the page is answered
        // either way and the error consumer given to subscribe has nothing left to receive.
        Single.defer(() -> loadSubscriptionCodes(callbackId))
                .onErrorResumeNext((Function<Throwable, SingleSource<? extends String>>) error -> onSubscriptionCodesError(callbackId, error))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::executeJavaScript, StoreBridge::rethrowImpossible);
    }

    /**
     * Maps each stored SubscriptionCode to its string in the order getCodes iterates and collects
     * them into one JSON array, empty when there are no codes. Example: codes "A" and "B" with
     * callbackId "7" yield window.purple.store._onSubscriptionCodesLoaded("7", ["A","B"]);
     */
    private SingleSource<String> loadSubscriptionCodes(final String callbackId) throws Exception {
        return Observable
                .fromIterable(billingManager.getCodes())
                .map(SubscriptionCode::getCode)
                .toList()
                .map(JSONArray::new)
                .map(data -> buildSubscriptionCodesScript(callbackId, data));
    }

    private static String buildSubscriptionCodesScript(final String callbackId, final JSONArray data) throws Exception {
        // JSONObject.quote turns callbackId into a quoted, escaped string literal, so quotes or
        // backslashes in it cannot break the script; the array's toString supplies the JSON text.
        return String.format("window.purple.store._onSubscriptionCodesLoaded(%s, %s);", JSONObject.quote(callbackId), data);
    }

    private static SingleSource<String> onSubscriptionCodesError(final String callbackId,
                                                                 final Throwable error) throws Exception {
        // Falls back to the same callback with an empty array, so the page cannot tell a failure
        // from having no codes.
        log.warn("Error getting subscription codes: {}", error);
        return Single.just(String.format("window.purple.store._onSubscriptionCodesLoaded(%s, %s);", JSONObject.quote(callbackId), new JSONArray()));
    }

    /**
     * Used only as the error consumer in getSubscriptionCodes, where onErrorResumeNext has already
     * absorbed errors.
     */
    private static void rethrowImpossible(final Throwable throwable) throws Exception {
        throw new AssertionError("Cannot happen");
    }

    /**
     * Called by JS to add subscription codes to the app. Callback function on JS side is '_onSubscriptionCodesAdded'.
     * @param callbackId ID of the callback. This method will receive the same ID in the callback.
     * @param codes The list of codes to add
     */
    @JavascriptInterface
    @SuppressLint("CheckResult")
    public void addSubscriptionCodes(final String callbackId, final String[] codes) {
        log.debug("addSubscriptionCodes[callbackId={}, codes={}]", callbackId, codes);
        // Each code is trimmed and duplicates are dropped before wrapping, e.g. [" X1", "X1 ",
        // "Y"] becomes X1 and Y. toList waits for every code, so verifyCodes gets one set per
        // call, empty for an empty array. Without subscribeOn, everything up to verifyCodes runs
        // on the calling thread.
        Observable
                .fromArray(codes)
                .map(String::trim)
                .distinct()
                .map(SubscriptionCode::new)
                .toList()
                .map(HashSet::new)
                .flatMap((Function<HashSet<SubscriptionCode>, SingleSource<SubscriptionCodeResult>>) set -> addCodes(set))
                .flatMap((Function<? super SubscriptionCodeResult, SingleSource<SubscriptionCodeResult>>) StoreBridge::toCodeResultObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onSubscriptionCodesAdded(callbackId, result),
                        error -> onSubscriptionCodesAddError(callbackId, error));
    }

    private SingleSource<SubscriptionCodeResult> addCodes(final HashSet<SubscriptionCode> set) throws Exception {
        return billingManager.verifyCodes(set);
    }

    private static SingleSource<SubscriptionCodeResult> toCodeResultObservable(final SubscriptionCodeResult result) throws Exception {
        if (result.isSuccess()) {
            return Single.just(result);
        } else {
            return Single.error(result.getError());
        }
    }

    /**
     * Reports success without any detail taken from the result.
     */
    private void onSubscriptionCodesAdded(final String callbackId,
                                          final SubscriptionCodeResult result) throws Exception {
        dispatchResult("_onSubscriptionCodesAdded", callbackId, true, null);
    }

    private void onSubscriptionCodesAddError(final String callbackId,
                                             final Throwable error) throws Exception {
        // The page only gets success false; neither the error nor a reason is passed on, and no
        // error_code is set.
        dispatchResult("_onSubscriptionCodesAdded", callbackId, false, null);
    }

    @JavascriptInterface
    @SuppressLint("CheckResult")
    public void removeSubscriptionCodes(final String callbackId, final String[] codes) {
        log.debug("removeSubscriptionCodes[callbackId={}, codes={}]", callbackId, codes);
        // Same trimming, de-duplication and set building as addSubscriptionCodes, but the set goes
        // to redeemCodes and the emitted result is not checked with isSuccess. Any result
        // redeemCodes emits is reported as success, and only an error signal gives success false.
        Observable
                .fromArray(codes)
                .map(String::trim)
                .distinct()
                .map(SubscriptionCode::new)
                .toList()
                .map(HashSet::new)
                .flatMap((Function<HashSet<SubscriptionCode>, SingleSource<SubscriptionCodeResult>>) set -> removeCodes(set))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onSubscriptionCodesRemoved(callbackId, result),
                        error -> onSubscriptionCodesRemoveError(callbackId, error));
    }

    private SingleSource<SubscriptionCodeResult> removeCodes(final HashSet<SubscriptionCode> set) throws Exception {
        return billingManager.redeemCodes(set);
    }

    private void onSubscriptionCodesRemoved(final String callbackId,
                                            final SubscriptionCodeResult result) throws Exception {
        dispatchResult("_onSubscriptionCodesRemoved", callbackId, true, null);
    }

    private void onSubscriptionCodesRemoveError(final String callbackId,
                                                final Throwable error) throws Exception {
        dispatchResult("_onSubscriptionCodesRemoved", callbackId, false, null);
    }

    /**
     * Called by JS in order to get the locale prices of product ids. Callback function on JS side is '_onPricesLoaded'.
     * @param callbackId ID of the callback. This method will receive the same ID in the callback.
     * @param productIds IDs of the products for which prices are requested
     */
    @JavascriptInterface
    @SuppressLint("CheckResult")
    public void getPrices(final String callbackId, final String[] productIds) {
        log.debug("getPrices[callbackId={}, productIds={}]", callbackId, productIds);
        final List<String> asList = Arrays.asList(productIds);
        Iterables.removeIf(asList, Predicates.isNull());
        // Each id expands through getProducts into zero or more catalog items, flattened into one
        // list so fetchList runs once per request. Each item then becomes a JSON object and the
        // array goes to _onPricesLoaded. Any error, including one from fetchList, reaches
        // onPricesError, and observeOn puts both paths on the main thread.
        Observable
                .fromIterable(asList)
                .map(this::getProducts)
                .flatMap(Observable::fromIterable)
                .toList()
                .flatMapObservable(products -> loadPrices(products))
                .map(StoreBridge::productToJson)
                .toList()
                .map(JSONArray::new)
                .map(jsonArray -> buildPricesScript(callbackId, jsonArray))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::executeJavaScript, error -> onPricesError(callbackId, error));
    }

    /** The catalog's items sold under a product id: its subscription and the issues bought with it. */
    private List<Product> getProducts(final String productId) {
        final List<Product> products = new ArrayList<>();
        final Subscription subscription = billingManager.findPurchase(productId);
        // Either lookup may return null; an id with neither a subscription nor issues contributes
        // nothing, so unknown ids simply drop out of the reply.
        if (subscription != null) {
            products.add(subscription);
        }
        final List<Issue> issues = billingManager.getIssues(productId);
        if (issues != null) {
            products.addAll(issues);
        }
        return products;
    }

    /**
     * Emits nothing until fetchList succeeds; the item stream itself comes from
     * toProductObservable.
     */
    private ObservableSource<Product> loadPrices(final List<Product> products) throws Exception {
        return billingManager
                .fetchList(products)
                .flatMapObservable((Function<List<Product>, ObservableSource<? extends Product>>) loadedProducts -> toProductObservable(products, loadedProducts));
    }

    private static ObservableSource<Product> toProductObservable(final List<Product> products, final List<Product> loadedProducts) throws Exception {
        // Emits the list that was handed to fetchList and ignores loadedProducts, so the JSON is
        // built from those same Product instances and whatever prices they hold once fetchList
        // completes.
        return Observable.fromIterable(products);
    }

    private static JSONObject productToJson(final Product product) throws Exception {
        // Produces one entry per item with the keys productId, formattedPrice, price and currency;
        // how absent values are written is left to JsonUtils.put.
        final JSONObject json = new JSONObject();
        JsonUtils.put(json, "productId", product.getProductId());
        JsonUtils.put(json, "formattedPrice", product.getFormattedPrice());
        JsonUtils.put(json, "price", product.getPrice());
        JsonUtils.put(json, "currency", product.getCurrency());
        return json;
    }

    private static String buildPricesScript(final String callbackId,
                                            final JSONArray jsonArray) throws Exception {
        return String.format("window.purple.store._onPricesLoaded(%s, %s);", JSONObject.quote(callbackId),
                jsonArray);
    }

    private void onPricesError(final String callbackId, final Throwable throwable) throws Exception {
        // Answers with an empty array so the page's callback still fires; the throwable is neither
        // logged nor forwarded.
        webView.executeJavaScript(String.format("window.purple.store._onPricesLoaded(%s, %s);", JSONObject.quote(callbackId),
                new JSONArray()));
    }

    /**
     * Each flow reads the field when it runs, including when its listener is unregistered, so
     * replacing the manager while a purchase is open unregisters from the new one.
     */
    public void setBillingManager(final StoreManager billingManager) {
        this.billingManager = billingManager;
    }

    /**
     * Calls a JS function with the result of the operation
     * @param jsFunctionName Name of the JS function to be called
     * @param callbackId Callback ID of the JS function to be called
     */
    private void dispatchResult(final String jsFunctionName,
                                final String callbackId,
                                final boolean success,
                                final String errorCode) {
        try {
            final JSONObject result = new JSONObject();
            // Example: ("_onPurchaseFinished", "c1", false, "UNKNOWN") gives
            // window.purple.store._onPurchaseFinished("c1",
            // {"success":false,"error_code":"UNKNOWN"}); a null errorCode leaves the key out.
            result.put("success", success);
            if (errorCode != null) {
                result.put("error_code", errorCode);
            }
            // jsFunctionName enters the script unquoted, so it must be a plain identifier; every
            // caller passes a fixed name.
            final String script = String.format("window.purple.store.%s(%s, %s);", jsFunctionName, JSONObject.quote(callbackId), result);
            webView.executeJavaScript(script);
        } catch (final JSONException e) {
            // Rethrown unchecked so the Rx callbacks that call this need not handle JSONException.
            throw new IllegalStateException("Error during json result", e);
        }
    }

    /**
     * Bridges purchase callbacks for one product id into an Rx emitter. Callbacks carry a product
     * id, and any other id is ignored, so a listener only ends the flow it was created for.
     */
    static class PurchaseCallbackListener extends PurchaseListener {

        private final Emitter<Receipt> emitter;

        private final String productId;

        PurchaseCallbackListener(final Emitter<Receipt> emitter, final String productId) {
            this.emitter = emitter;
            this.productId = productId;
        }

        @Override
        public void onPurchaseSucceeded(final String productId, final Receipt receipt) {
            if (productId.equals(this.productId)) {
                emitter.onNext(receipt != null ? receipt : new Receipt());   // an in-app purchase has no receipt
                // Exactly one receipt is emitted before completion, and completion runs the
                // emitter's cancellable, which unregisters this listener.
                emitter.onComplete();
            }
        }

        @Override
        public void onPurchaseFailed(final String productId, final BillingServiceStrategy.BillingListener.FailureReason failureReason) {
            if (productId.equals(this.productId)) {
                // Wrapping the reason in BillingFailureException lets onPurchaseError and
                // onSubscribeError put it into error_code.
                emitter.onError(new BillingFailureException("purchase failed", failureReason));
            }
        }
    }
}
