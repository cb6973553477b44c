package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.KioskApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DownloadStateFactory implements Factory<DownloadState> {
    private final PresenterModule module;
    private final Provider<KioskApplication> kioskApplicationProvider;

    public DownloadStateFactory(PresenterModule module, Provider<KioskApplication> kioskApplicationProvider) {
        this.module = module;
        this.kioskApplicationProvider = kioskApplicationProvider;
    }

    @Override
    public DownloadState get() {
        return provideInstance(module, kioskApplicationProvider);
    }

    public static DownloadState provideInstance(PresenterModule module, Provider<KioskApplication> kioskApplicationProvider) {
        return proxyDownloadState(module, kioskApplicationProvider.get());
    }

    public static DownloadStateFactory create(PresenterModule module, Provider<KioskApplication> kioskApplicationProvider) {
        return new DownloadStateFactory(module, kioskApplicationProvider);
    }

    public static DownloadState proxyDownloadState(PresenterModule instance, KioskApplication kioskApplication) {
        return Preconditions.checkNotNull(instance.downloadState(kioskApplication), "Cannot return null from a non-@Nullable @Provides method");
    }
}
