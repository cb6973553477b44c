/*
 * Supplies the issue-content UriResolver by passing its four dependencies straight to
 * IssueContentUrlBuilderImpl; the matching factory calls this method and rejects a null result.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;

public final class IssueContentUrlBuilderModule {

    /**
     * Every call builds a new resolver; nothing is cached here.
     */
    public final UriResolver provideIssueContentUrlBuilder(StoreManager kioskPurchasesManager,
            ApiUrlBuilder purpleManagerRequestUrlBuilder, BillingServiceStrategy billingServiceStrategy,
            EntitlementManager entitlementManager) {
        return new IssueContentUrlBuilderImpl(kioskPurchasesManager, purpleManagerRequestUrlBuilder, billingServiceStrategy, entitlementManager);
    }
}
