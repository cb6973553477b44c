package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.kiosk.KioskManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class KioskManagerFactory implements Factory<KioskManager> {
    private final PresenterModule module;

    public KioskManagerFactory(PresenterModule module) {
        this.module = module;
    }

    @Override
    public KioskManager get() {
        return provideInstance(module);
    }

    public static KioskManager provideInstance(PresenterModule module) {
        return proxyKioskManager(module);
    }

    public static KioskManagerFactory create(PresenterModule module) {
        return new KioskManagerFactory(module);
    }

    public static KioskManager proxyKioskManager(PresenterModule instance) {
        return Preconditions.checkNotNull(instance.kioskManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
