/*
 * Turns an Application into Resources for injection through CommonsModule.provideResources. get()
 * and provideResources() use the provider given at construction. The static overloads take any
 * provider or an Application directly. Each call fetches the Application again, because the
 * factory stores nothing but the provider.
 */
package com.raltalor.purple.android.commons;

import android.app.Application;
import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ResourcesFactory implements Factory<Resources> {
    private final javax.inject.Provider<Application> applicationProvider;

    @Override
    public Resources get() {
        return provideResources();
    }

    public ResourcesFactory(javax.inject.Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    public Resources provideResources() {
        return provideResourcesFromProvider(this.applicationProvider);
    }

    public static Resources provideResourcesFromProvider(javax.inject.Provider<Application> applicationProvider) {
        return provideResourcesFromApplication(applicationProvider.get());
    }

    public static ResourcesFactory create(javax.inject.Provider<Application> applicationProvider) {
        return new ResourcesFactory(applicationProvider);
    }

    public static Resources provideResourcesFromApplication(Application application) {
        // If CommonsModule yields null, checkNotNull throws a NullPointerException with this
        // message.
        return Preconditions.checkNotNull(CommonsModule.provideResources(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}
