package com.raltalor.purple.android.kiosk.purple.purchase;

import com.google.gson.Gson;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.persistence.SecurePersistentDataService;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.model.domain.Receipt;
import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * {@link SubscriptionApi} against the backend. The receipt of the last successful verification of
 * each type is kept in the secure store; offline, that receipt answers instead of the backend.
 * A rejected receipt (HTTP 4xx) fails with {@link SubscriptionErrors.RejectedException} and drops
 * the kept receipt.
 */
public class SubscriptionValidator implements SubscriptionApi {

    private static final Logger LOG = LoggerFactory.getLogger(SubscriptionValidator.class);

    static final String KEY_RECEIPT_PREFIX = "kiosk_verified_receipt_";

    private final BillingServiceStrategy billingServiceStrategy;
    private final SecurePersistentDataService securePersistentDataService;
    private final ConnectivityMonitor connectivityMonitor;
    private final SubscriptionAPI subscriptionAPI;
    private final Gson gson = new Gson();

    public SubscriptionValidator(BillingServiceStrategy billingServiceStrategy, SecurePersistentDataService securePersistentDataService,
                                 ConnectivityMonitor connectivityMonitor, SubscriptionAPI subscriptionAPI) {
        this.billingServiceStrategy = billingServiceStrategy;
        this.securePersistentDataService = securePersistentDataService;
        this.connectivityMonitor = connectivityMonitor;
        this.subscriptionAPI = subscriptionAPI;
    }

    @Override
    public Single<Response<Receipt>> verify(String productId, ReceiptRequest request) {
        return Single.defer(() -> {
            String type = request.getProviderType();
            if (!connectivityMonitor.isConnected()) {
                Receipt kept = getReceipt(type);
                if (kept != null) {
                    LOG.debug("Offline: answering {} with the last verified receipt", type);
                    return Single.just(Response.success(kept));
                }
            }
            return subscriptionAPI.verify(productId, request).flatMap(response -> {
                if (response.isSuccessful()) {
                    Receipt receipt = response.body();
                    if (receipt != null) {
                        securePersistentDataService.store(KEY_RECEIPT_PREFIX + type, gson.toJson(receipt));
                    }
                    return Single.just(response);
                }
                if (response.code() >= 400 && response.code() < 500) {
                    securePersistentDataService.remove(KEY_RECEIPT_PREFIX + type);
                    return Single.error(new SubscriptionErrors.RejectedException(response.code(), response.message()));
                }
                return Single.error(new retrofit2.HttpException(response));
            });
        });
    }

    @Override
    public Single<Response<Receipt>> verifySubscription(String productId) {
        return Single.defer(() -> {
            Map<String, String> purchaseData = new HashMap<>(billingServiceStrategy.getLocalizedPrices(productId));
            if (purchaseData.isEmpty()) {
                return Single.error(new SubscriptionErrors.RejectedException(404, "no store purchase for " + productId));
            }
            purchaseData.put("productId", productId);
            return verify(productId, new ReceiptRequest(purchaseData, billingServiceStrategy.getStrategyName()));
        });
    }

    @Override
    public Receipt getReceipt(String type) {
        String json = securePersistentDataService.restore(KEY_RECEIPT_PREFIX + type, (String) null);
        return json == null ? null : gson.fromJson(json, Receipt.class);
    }
}
