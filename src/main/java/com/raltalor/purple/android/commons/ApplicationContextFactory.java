/*
 * Supplies a Context for dependency injection by passing an Application to
 * CommonsModule.provideContext. get() and provideContext() use the stored provider, and the static
 * methods accept any provider or a bare Application. Nothing is cached, so each get() asks the
 * provider again.
 */
package com.raltalor.purple.android.commons;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationContextFactory implements Factory<Context> {
    private final javax.inject.Provider<Application> applicationProvider;

    @Override
    public Context get() {
        return provideContext();
    }

    public ApplicationContextFactory(javax.inject.Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    public Context provideContext() {
        return provideContextFromProvider(this.applicationProvider);
    }

    public static Context provideContextFromProvider(javax.inject.Provider<Application> applicationProvider) {
        return provideContextFromApplication(applicationProvider.get());
    }

    public static ApplicationContextFactory create(javax.inject.Provider<Application> applicationProvider) {
        return new ApplicationContextFactory(applicationProvider);
    }

    public static Context provideContextFromApplication(Application application) {
        // Preconditions.checkNotNull throws a NullPointerException with this message if
        // CommonsModule returns null, so callers never receive null.
        return Preconditions.checkNotNull(CommonsModule.provideContext(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}
