package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.metadata.MetadataManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MetadataManagerFactory implements Factory<MetadataManager> {
    private final PresenterModule module;

    public MetadataManagerFactory(PresenterModule module) {
        this.module = module;
    }

    @Override
    public MetadataManager get() {
        return provideInstance(module);
    }

    public static MetadataManager provideInstance(PresenterModule module) {
        return proxyMetadataManager(module);
    }

    public static MetadataManagerFactory create(PresenterModule module) {
        return new MetadataManagerFactory(module);
    }

    public static MetadataManager proxyMetadataManager(PresenterModule instance) {
        return Preconditions.checkNotNull(instance.metadataManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
