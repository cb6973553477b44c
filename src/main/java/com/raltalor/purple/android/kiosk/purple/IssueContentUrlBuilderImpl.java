/*
 * Builds the URI used to download an issue's content. It starts from the download's URL, passed
 * through the API URL builder, then appends query parameters chosen by the publication's purchase
 * state from the store manager. Subscription codes become a comma-joined receipt. A store
 * subscription sends the billing strategy's localized prices for the subscription's product, plus
 * the strategy name. An empty state sends the entitlement access token, and a loading state sends
 * localized prices for the publication's own product. Any other state leaves the URL without added
 * parameters.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.net.Uri;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.commons.ui.UriUtils;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.PurchaseState;
import com.raltalor.purple.android.kiosk.SubscriptionCode;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Download;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseEmptyState;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseLoadingState;
import com.raltalor.purple.android.kiosk.purple.purchase.SubscriptionCodePurchaseState;
import com.raltalor.purple.android.kiosk.purple.purchase.SubscriptionPurchaseState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IssueContentUrlBuilderImpl implements UriResolver {

    private final StoreManager kioskPurchasesManager;

    private final ApiUrlBuilder purpleManagerRequestUrlBuilder;

    private final BillingServiceStrategy billingServiceStrategy;

    private final EntitlementManager entitlementManager;

    public IssueContentUrlBuilderImpl(StoreManager kioskPurchasesManager, ApiUrlBuilder purpleManagerRequestUrlBuilder, BillingServiceStrategy billingServiceStrategy, EntitlementManager entitlementManager) {
        this.kioskPurchasesManager = kioskPurchasesManager;
        this.purpleManagerRequestUrlBuilder = purpleManagerRequestUrlBuilder;
        this.billingServiceStrategy = billingServiceStrategy;
        this.entitlementManager = entitlementManager;
    }

    @Override
    public Uri resolve(Publication publication, Download download) {
        // Base builder taken from the download's URL; the parameters chosen below are appended to
        // it only at the end.
        Uri.Builder result = purpleManagerRequestUrlBuilder.buildUriBuilder(download.getUrl());
        Map<String, String> parameters;
        PurchaseState publicationPurchaseState = kioskPurchasesManager.getPurchaseState(publication);
        if (publicationPurchaseState instanceof SubscriptionCodePurchaseState) {
            Set<SubscriptionCode> codes = kioskPurchasesManager.getCodes();
            // Maps each code to its string and blocks until the list is built, so the receipt
            // order follows the set's iteration order; codes "A1" and "B2" join into "A1,B2" or
            // "B2,A1".
            List<String> codeStrings = io.reactivex.Observable.fromIterable(codes).map(SubscriptionCode::getCode).toList().blockingGet();
            parameters = new HashMap<>();
            String receipt = Joiner.on(',').join(codeStrings);
            // HTML-encoding escapes characters such as & and < in the joined receipt before it
            // becomes a query value.
            parameters.put("receipt", TextUtils.htmlEncode(receipt));
            parameters.put("providerType", "subscriptionCode");
        } else if (publicationPurchaseState instanceof SubscriptionPurchaseState) {
            Subscription issuePurchaseInfo = kioskPurchasesManager.getPurchaseInfo(publication);
            // The purchase state and the purchase info must agree; a subscription state with no
            // subscription info throws IllegalStateException instead of building a URL.
            if (issuePurchaseInfo == null) {
                throw new IllegalStateException("issue is marked as bought via subscription but the subscription info is missing");
            }
            String productId = issuePurchaseInfo.getProductId();
            // The put on the next line requires the map returned by getLocalizedPrices to accept
            // new entries.
            parameters = billingServiceStrategy.getLocalizedPrices(productId);
            parameters.put("providerType", billingServiceStrategy.getStrategyName());
        } else if (publicationPurchaseState instanceof PurchaseEmptyState) {
            // the entitlement token is sent as receipt
            parameters = new HashMap<>();
            parameters.put("providerType", "entitlement");
            parameters.put("receipt", entitlementManager.getAccessToken());
        } else if (publicationPurchaseState instanceof PurchaseLoadingState) {
            // no provider type is sent for this state
            parameters = billingServiceStrategy.getLocalizedPrices(publication.getProductId());
        } else {
            // Any other purchase state: no parameters are added, and the URL is returned as the
            // builder made it.
            parameters = new HashMap<>();
        }
        UriUtils.appendQueryParameters(result, parameters);
        return result.build();
    }
}
