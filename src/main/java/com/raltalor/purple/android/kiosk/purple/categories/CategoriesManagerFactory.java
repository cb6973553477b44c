package com.raltalor.purple.android.kiosk.purple.categories;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;

import org.simpleframework.xml.Serializer;

public final class CategoriesManagerFactory implements dagger.a.d {
    private final javax.a.a_2<FontManager> appResourcesManagerProvider;
    private final javax.a.a_2<Serializer> serializerProvider;
    private final javax.a.a_2<ErrorReporter> errorReporterProvider;

    public CategoriesManagerFactory(javax.a.a_2<FontManager> appResourcesManagerProvider, javax.a.a_2<Serializer> serializerProvider, javax.a.a_2<ErrorReporter> errorReporterProvider) {
        this.appResourcesManagerProvider = appResourcesManagerProvider;
        this.serializerProvider = serializerProvider;
        this.errorReporterProvider = errorReporterProvider;
    }

    @Override
    public CategoriesManager get() {
        return newInstance(this.appResourcesManagerProvider, this.serializerProvider, this.errorReporterProvider);
    }

    public static CategoriesManagerFactory create(javax.a.a_2<FontManager> appResourcesManagerProvider, javax.a.a_2<Serializer> serializerProvider, javax.a.a_2<ErrorReporter> errorReporterProvider) {
        return new CategoriesManagerFactory(appResourcesManagerProvider, serializerProvider, errorReporterProvider);
    }

    public static CategoriesManager newInstance(javax.a.a_2<FontManager> appResourcesManagerProvider, javax.a.a_2<Serializer> serializerProvider, javax.a.a_2<ErrorReporter> errorReporterProvider) {
        return new CategoriesManager(appResourcesManagerProvider.get(), serializerProvider.get(), errorReporterProvider.get());
    }
}
