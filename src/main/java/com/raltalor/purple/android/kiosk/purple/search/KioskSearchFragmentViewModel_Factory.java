/*
 * Builds a KioskSearchFragmentViewModel for dependency injection from seven providers. create
 * wraps the providers in a factory without resolving any of them. Each get() call resolves every
 * provider through provideInstance and constructs a new view model, so providers are read lazily,
 * once per view model built.
 */
package com.raltalor.purple.android.kiosk.purple.search;

import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.service.SearchAPI;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class KioskSearchFragmentViewModel_Factory implements Factory<KioskSearchFragmentViewModel> {
    /**
     * Two providers share the String type, so only their position tells baseUrl from userAgent;
     * swapping them anywhere along the chain still compiles.
     */
    private final Provider<String> baseUrl;
    private final Provider<String> userAgent;
    private final Provider<ConnectivityMonitor> connectivity;
    private final Provider<KioskAppConfig> appConfig;
    private final Provider<SearchAPI> searchApi;
    private final Provider<KioskManagerImpl> settings;
    private final Provider<StoreManager> kioskConfig;

    public KioskSearchFragmentViewModel_Factory(Provider<String> baseUrl, Provider<String> userAgent, Provider<ConnectivityMonitor> connectivity, Provider<KioskAppConfig> appConfig, Provider<SearchAPI> searchApi, Provider<KioskManagerImpl> settings, Provider<StoreManager> kioskConfig) {
        this.baseUrl = baseUrl;
        this.userAgent = userAgent;
        this.connectivity = connectivity;
        this.appConfig = appConfig;
        this.searchApi = searchApi;
        this.settings = settings;
        this.kioskConfig = kioskConfig;
    }

    /**
     * Returns a fresh view model on every call, since provideInstance always uses new.
     */
    @Override
    public KioskSearchFragmentViewModel get() {
        return provideInstance(baseUrl, userAgent, connectivity, appConfig, searchApi, settings, kioskConfig);
    }

    /**
     * Calls each provider's get once, in the constructor's parameter order, and passes the results
     * straight through with no checks.
     */
    public static KioskSearchFragmentViewModel provideInstance(Provider<String> baseUrl, Provider<String> userAgent, Provider<ConnectivityMonitor> connectivity, Provider<KioskAppConfig> appConfig, Provider<SearchAPI> searchApi, Provider<KioskManagerImpl> settings, Provider<StoreManager> kioskConfig) {
        return new KioskSearchFragmentViewModel(baseUrl.get(), userAgent.get(), connectivity.get(), appConfig.get(), searchApi.get(), settings.get(), kioskConfig.get());
    }

    /**
     * Only stores the providers; nothing is resolved until get is called.
     */
    public static KioskSearchFragmentViewModel_Factory create(Provider<String> baseUrl, Provider<String> userAgent, Provider<ConnectivityMonitor> connectivity, Provider<KioskAppConfig> appConfig, Provider<SearchAPI> searchApi, Provider<KioskManagerImpl> settings, Provider<StoreManager> kioskConfig) {
        return new KioskSearchFragmentViewModel_Factory(baseUrl, userAgent, connectivity, appConfig, searchApi, settings, kioskConfig);
    }
}
