/*
 * Factory that builds the issue-content UriResolver on demand. It keeps the module and one
 * Provider for each of the four dependencies. Only when a resolver is requested does it read each
 * provider, then it passes the values to the module's provides method. Preconditions.checkNotNull
 * throws a NullPointerException with the message shown if the module returns null. The static
 * overloads accept either providers or values that are already resolved.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class IssueContentUrlBuilderModuleFactory implements Factory {

    private final IssueContentUrlBuilderModule issueContentUrlBuilderModule;

    /**
     * These providers are stored at construction but read only when a resolver is requested, so
     * each request sees whatever they supply at that time.
     */
    private final Provider<StoreManager> kioskPurchasesManagerProvider;

    private final Provider<ApiUrlBuilder> purpleManagerRequestUrlBuilderProvider;

    private final Provider<BillingServiceStrategy> billingServiceStrategyProvider;

    private final Provider<EntitlementManager> entitlementManagerProvider;

    /**
     * Untyped entry point from the Factory interface; it returns the same object as the typed
     * provideIssueContentUrlBuilder.
     */
    @Override
    public Object get() {
        return provideIssueContentUrlBuilder();
    }

    public IssueContentUrlBuilderModuleFactory(IssueContentUrlBuilderModule issueContentUrlBuilderModule,
            Provider<StoreManager> kioskPurchasesManagerProvider, Provider<ApiUrlBuilder> purpleManagerRequestUrlBuilderProvider,
            Provider<BillingServiceStrategy> billingServiceStrategyProvider,
            Provider<EntitlementManager> entitlementManagerProvider) {
        this.issueContentUrlBuilderModule = issueContentUrlBuilderModule;
        this.kioskPurchasesManagerProvider = kioskPurchasesManagerProvider;
        this.purpleManagerRequestUrlBuilderProvider = purpleManagerRequestUrlBuilderProvider;
        this.billingServiceStrategyProvider = billingServiceStrategyProvider;
        this.entitlementManagerProvider = entitlementManagerProvider;
    }

    public UriResolver provideIssueContentUrlBuilder() {
        return provideIssueContentUrlBuilderValue(issueContentUrlBuilderModule, kioskPurchasesManagerProvider,
                purpleManagerRequestUrlBuilderProvider, billingServiceStrategyProvider, entitlementManagerProvider);
    }

    /**
     * Calls get on each provider once per call, in argument order, then delegates to the value
     * overload; whether the values are new or shared depends on the providers.
     */
    public static UriResolver provideIssueContentUrlBuilderValue(IssueContentUrlBuilderModule issueContentUrlBuilderModule,
            Provider<StoreManager> kioskPurchasesManagerProvider, Provider<ApiUrlBuilder> purpleManagerRequestUrlBuilderProvider,
            Provider<BillingServiceStrategy> billingServiceStrategyProvider,
            Provider<EntitlementManager> entitlementManagerProvider) {
        return provideIssueContentUrlBuilderValue(issueContentUrlBuilderModule, kioskPurchasesManagerProvider.get(),
                purpleManagerRequestUrlBuilderProvider.get(), billingServiceStrategyProvider.get(),
                entitlementManagerProvider.get());
    }

    /**
     * Static alternative to the constructor; it takes the same arguments in the same order and
     * builds a new factory each time.
     */
    public static IssueContentUrlBuilderModuleFactory create(IssueContentUrlBuilderModule issueContentUrlBuilderModule,
            Provider<StoreManager> kioskPurchasesManagerProvider, Provider<ApiUrlBuilder> purpleManagerRequestUrlBuilderProvider,
            Provider<BillingServiceStrategy> billingServiceStrategyProvider,
            Provider<EntitlementManager> entitlementManagerProvider) {
        return new IssueContentUrlBuilderModuleFactory(issueContentUrlBuilderModule, kioskPurchasesManagerProvider,
                purpleManagerRequestUrlBuilderProvider, billingServiceStrategyProvider, entitlementManagerProvider);
    }

    /**
     * Shared end point of every path. It calls the module, and if the result is null, checkNotNull
     * throws a NullPointerException carrying the message.
     */
    public static UriResolver provideIssueContentUrlBuilderValue(IssueContentUrlBuilderModule instance,
            StoreManager kioskPurchasesManager, ApiUrlBuilder purpleManagerRequestUrlBuilder,
            BillingServiceStrategy billingServiceStrategy, EntitlementManager entitlementManager) {
        return Preconditions.checkNotNull(instance.provideIssueContentUrlBuilder(kioskPurchasesManager,
                purpleManagerRequestUrlBuilder, billingServiceStrategy, entitlementManager),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
