package com.raltalor.purple.android.kiosk.purple;

import javax.inject.Provider;

public final class LoadFailedDialogFragmentInjector {
    private final Provider<KioskManagerImpl> kioskManagerImplProvider;

    public LoadFailedDialogFragmentInjector(Provider<KioskManagerImpl> kioskManagerImplProvider) {
        this.kioskManagerImplProvider = kioskManagerImplProvider;
    }

    public static void injectKioskManagerImpl(LoadFailedDialogFragment instance, KioskManagerImpl kioskManagerImpl) {
        instance.kioskManager = kioskManagerImpl;
    }
}
