package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.kiosk.StoreManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StoreManagerFactory implements Factory<StoreManager> {
    private final PresenterModule module;

    public StoreManagerFactory(PresenterModule module) {
        this.module = module;
    }

    @Override
    public StoreManager get() {
        return provideInstance(module);
    }

    public static StoreManager provideInstance(PresenterModule module) {
        return proxyStoreManager(module);
    }

    public static StoreManagerFactory create(PresenterModule module) {
        return new StoreManagerFactory(module);
    }

    public static StoreManager proxyStoreManager(PresenterModule instance) {
        return Preconditions.checkNotNull(instance.storeManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
