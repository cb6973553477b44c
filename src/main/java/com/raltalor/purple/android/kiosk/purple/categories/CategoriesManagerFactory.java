/*
 * Builds CategoriesManager objects from three providers. create only wraps the providers. Each get
 * goes through newInstance, which pulls one value from every provider and constructs a new
 * manager, so whether collaborators are shared depends on the providers.
 */
package com.raltalor.purple.android.kiosk.purple.categories;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;

import org.simpleframework.xml.Serializer;

public final class CategoriesManagerFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<FontManager> appResourcesManagerProvider;
    private final javax.inject.Provider<Serializer> serializerProvider;
    private final javax.inject.Provider<ErrorReporter> errorReporterProvider;

    public CategoriesManagerFactory(javax.inject.Provider<FontManager> appResourcesManagerProvider, javax.inject.Provider<Serializer> serializerProvider, javax.inject.Provider<ErrorReporter> errorReporterProvider) {
        this.appResourcesManagerProvider = appResourcesManagerProvider;
        this.serializerProvider = serializerProvider;
        this.errorReporterProvider = errorReporterProvider;
    }

    @Override
    public CategoriesManager get() {
        // Nothing is cached here: every call returns a fresh CategoriesManager.
        return newInstance(this.appResourcesManagerProvider, this.serializerProvider, this.errorReporterProvider);
    }

    public static CategoriesManagerFactory create(javax.inject.Provider<FontManager> appResourcesManagerProvider, javax.inject.Provider<Serializer> serializerProvider, javax.inject.Provider<ErrorReporter> errorReporterProvider) {
        return new CategoriesManagerFactory(appResourcesManagerProvider, serializerProvider, errorReporterProvider);
    }

    public static CategoriesManager newInstance(javax.inject.Provider<FontManager> appResourcesManagerProvider, javax.inject.Provider<Serializer> serializerProvider, javax.inject.Provider<ErrorReporter> errorReporterProvider) {
        // The provider values go straight into the constructor, which rejects null for each of the
        // three through a Kotlin parameter check.
        return new CategoriesManager(appResourcesManagerProvider.get(), serializerProvider.get(), errorReporterProvider.get());
    }
}
