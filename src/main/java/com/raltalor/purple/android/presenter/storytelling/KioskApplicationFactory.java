package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.kiosk.KioskApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class KioskApplicationFactory implements Factory<KioskApplication> {
    private final PresenterModule module;

    public KioskApplicationFactory(PresenterModule module) {
        this.module = module;
    }

    @Override
    public KioskApplication get() {
        return provideInstance(module);
    }

    public static KioskApplication provideInstance(PresenterModule module) {
        return proxyKioskApplication(module);
    }

    public static KioskApplicationFactory create(PresenterModule module) {
        return new KioskApplicationFactory(module);
    }

    public static KioskApplication proxyKioskApplication(PresenterModule instance) {
        return Preconditions.checkNotNull(instance.kioskApplication(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
