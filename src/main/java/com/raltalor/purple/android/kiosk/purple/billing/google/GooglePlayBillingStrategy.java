package com.raltalor.purple.android.kiosk.purple.billing.google;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseKind;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseRecord;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseRequest;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link BillingServiceStrategy} for Google Play, named by {@code R.string.billing_service} and
 * created by reflection; it hands every call on to {@link GooglePlayBilling}.
 */
public class GooglePlayBillingStrategy implements BillingServiceStrategy {

    private static final Logger LOG = LoggerFactory.getLogger(GooglePlayBillingStrategy.class);

    /** The provider type the backend knows Google Play receipts by. */
    public static final String STRATEGY_NAME = "google";

    private GooglePlayBilling billing;

    private BillingListener listener;

    public GooglePlayBillingStrategy() {
    }

    @Override
    public void initialize(Context context, BillingListener listener) {
        this.billing = new GooglePlayBilling(context.getApplicationContext());
        this.listener = listener;
    }

    @Override
    public Observable<PurchaseRecord> observePurchases() {
        return billing.restore().flattenAsObservable(records -> records);
    }

    @Override
    public Single<Map<String, ProductDetails>> queryProductDetails(List<String> productIds) {
        return billing.getPrices(productIds);
    }

    @Override
    public Map<String, String> getLocalizedPrices(String productId) {
        return billing.getPersistedPurchaseData(productId);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        billing.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void launchPurchase(Activity activity, String productId) {
        launch(activity, productId, PurchaseKind.INAPP);
    }

    @Override
    public void launchSubscription(Activity activity, String productId) {
        launch(activity, productId, PurchaseKind.SUBSCRIPTION);
    }

    @Override
    public String getStrategyName() {
        return STRATEGY_NAME;
    }

    @SuppressLint("CheckResult")
    private void launch(Activity activity, String productId, PurchaseKind kind) {
        billing.startPurchase(activity, productId, kind)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onPurchaseResult(kind, result), throwable -> {
                    LOG.warn("Purchase of {} failed", productId, throwable);
                    listener.onPurchaseFailed(productId, BillingListener.FailureReason.BILLING_UNAVAILABLE);
                });
    }

    private void onPurchaseResult(PurchaseKind kind, PurchaseResult result) {
        if (result instanceof PurchaseResult.PurchaseData) {
            GooglePurchaseData data = ((PurchaseResult.PurchaseData) result).getPurchaseData();
            listener.getPurchaseState(new PurchaseRequest(data.getProductId(), kind, data.getSignedData()));
        } else {
            listener.onPurchaseFailed(result.getProductId(), ((PurchaseResult.Failure) result).getReason());
        }
    }
}
