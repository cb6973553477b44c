/*
 * Dagger factory for IssuePagerConfiguration. It holds the IssuePagerFragmentModule, whose
 * constructor already parsed the fragment Bundle, plus a Provider of Application. Each provide
 * pulls the Application and calls the module's createIssuePagerConfiguration, which merges those
 * arguments with resource flags, then rejects a null result.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PresenterParamsFactory implements Factory {
    private final Provider<Application> applicationProvider;
    /**
     * The module is held directly, not through a Provider, because createIssuePagerConfiguration
     * is an instance method that reads this module's parsed arguments.
     */
    private final IssuePagerFragmentModule module;

    public PresenterParamsFactory(IssuePagerFragmentModule issuePagerFragmentModule, Provider<Application> applicationProvider) {
        this.module = issuePagerFragmentModule;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Object get() {
        return provide();
    }

    public IssuePagerConfiguration provide() {
        return providePresenterParams(module, applicationProvider);
    }

    public static IssuePagerConfiguration proxyProvidePresenterParams(IssuePagerFragmentModule issuePagerFragmentModule, Application application) {
        return Preconditions.checkNotNull(issuePagerFragmentModule.createIssuePagerConfiguration(application), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static PresenterParamsFactory create(IssuePagerFragmentModule issuePagerFragmentModule, Provider<Application> applicationProvider) {
        return new PresenterParamsFactory(issuePagerFragmentModule, applicationProvider);
    }

    public static IssuePagerConfiguration providePresenterParams(IssuePagerFragmentModule issuePagerFragmentModule, Provider<Application> applicationProvider) {
        // The Application is fetched on each call, and the module builds a new configuration
        // object every time.
        return proxyProvidePresenterParams(issuePagerFragmentModule, applicationProvider.get());
    }
}
