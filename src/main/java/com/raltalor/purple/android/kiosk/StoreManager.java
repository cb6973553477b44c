/*
 * Contract for purchases and subscriptions. It fetches product details, starts purchase and store
 * flows from an Activity, restores purchases, and checks whether a publication is purchased,
 * subscribed or expired. It also keeps a set of SubscriptionCode values that can be added,
 * removed, verified or redeemed, with results delivered as RxJava Singles. Progress and purchase
 * outcomes are reported to StoreListener objects.
 */
package com.raltalor.purple.android.kiosk;

import android.app.Activity;
import android.content.Intent;

import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Product;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;
import com.raltalor.purple.android.kiosk.purple.model.domain.Receipt;
import com.raltalor.purple.android.kiosk.subscriptions.SubscriptionCodeResult;

import io.reactivex.Single;

import java.util.List;
import java.util.Set;

public interface StoreManager {

    PurchaseState getPurchaseState(Publication publication);

    <T extends Product> Single<T> fetch(T product);

    <T extends Product> Single<List<T>> fetchList(List<T> products);

    void startPurchase(Activity activity, String productId);

    /**
     * Takes the same three values as Activity.onActivityResult, so a host can pass its result
     * through unchanged.
     */
    void onActivityResult(int requestCode, int responseCode, Intent data);

    void restore();

    void addListener(StoreListener listener);

    void addCode(SubscriptionCode code);

    boolean isSubscribed(String productId);

    Subscription findPurchase(String productId);

    /**
     * Because SubscriptionCode equality looks only at the upper-cased code and ignores time, a set
     * passed here holds each code once.
     */
    Single<SubscriptionCodeResult> redeemCodes(final Set<SubscriptionCode> codes);

    Set<SubscriptionCode> getCodes();

    void startStoreFlow(Activity activity, String productId);

    void unregisterListener(StoreListener listener);

    void removeCode(SubscriptionCode subscriptionCode);

    void registerListener(StoreListener listener);

    boolean isPurchased(Publication publication);

    List<Issue> getIssues(String subscriptionId);

    boolean isExpired(Publication issue);

    Single<SubscriptionCodeResult> verifyCodes(final Set<SubscriptionCode> codes);

    io.reactivex.Completable downloadIssue(Catalog catalog, boolean flag);

    Subscription getPurchaseInfo(Publication issue);

    void reset();

    /**
     * Callbacks for purchase results, each carrying the product sku with either a Receipt or a
     * failure reason, plus signals for the stages of store work.
     */
    interface StoreListener {
        void onPurchaseSucceeded(String sku, Receipt details);

        void onPurchaseFailed(String sku, BillingServiceStrategy.BillingListener.FailureReason reason);

        void onStarted();

        void onCompleted();

        void onCancelled();

        void onSubscribed();

        void onVerified();

        void onSynced();

        void onRefreshed();

        void onIdle();
    }
}
