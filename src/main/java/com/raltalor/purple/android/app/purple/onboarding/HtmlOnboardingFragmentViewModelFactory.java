/*
 * Creates HtmlOnboardingFragmentViewModel objects on demand. get() goes through createInstance()
 * to the static newInstance(), which reads one PersistentDataService, one FontManager and one
 * ConfigurationManager from the stored providers and passes them to the view model's constructor.
 * Nothing is cached, so each call yields a new view model.
 */
package com.raltalor.purple.android.app.purple.onboarding;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.config.ConfigurationManager;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HtmlOnboardingFragmentViewModelFactory implements Factory<HtmlOnboardingFragmentViewModel> {

    private final Provider<PersistentDataService> viewModelPersistentDataProvider;

    private final Provider<FontManager> appResourcesProvider;

    private final Provider<ConfigurationManager> configurationProvider;

    public HtmlOnboardingFragmentViewModelFactory(Provider<PersistentDataService> viewModelPersistentDataProvider, Provider<FontManager> appResourcesProvider, Provider<ConfigurationManager> configurationProvider) {
        this.viewModelPersistentDataProvider = viewModelPersistentDataProvider;
        this.appResourcesProvider = appResourcesProvider;
        this.configurationProvider = configurationProvider;
    }

    @Override
    public HtmlOnboardingFragmentViewModel get() {
        return createInstance();
    }

    public HtmlOnboardingFragmentViewModel createInstance() {
        return newInstance(viewModelPersistentDataProvider, appResourcesProvider, configurationProvider);
    }

    /**
     * The view model's constructor rejects null for each of the three values through
     * Intrinsics.checkParameterIsNotNull, so a provider that returns null makes this throw. The
     * onboarding URL pipeline is built lazily and is not started here.
     */
    public static HtmlOnboardingFragmentViewModel newInstance(Provider<PersistentDataService> viewModelPersistentDataProvider, Provider<FontManager> appResourcesProvider, Provider<ConfigurationManager> configurationProvider) {
        return new HtmlOnboardingFragmentViewModel(viewModelPersistentDataProvider.get(), appResourcesProvider.get(), configurationProvider.get());
    }

    /**
     * Wraps the providers without calling them, so no dependency is resolved until get().
     */
    public static HtmlOnboardingFragmentViewModelFactory create(Provider<PersistentDataService> viewModelPersistentDataProvider, Provider<FontManager> appResourcesProvider, Provider<ConfigurationManager> configurationProvider) {
        return new HtmlOnboardingFragmentViewModelFactory(viewModelPersistentDataProvider, appResourcesProvider, configurationProvider);
    }
}
