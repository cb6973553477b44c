package com.raltalor.purple.android.kiosk.purple;

import javax.inject.Provider;

public final class IssueNotFoundDialogFragmentInjector {
    private final Provider<KioskManagerImpl> kioskManagerImplProvider;

    public IssueNotFoundDialogFragmentInjector(Provider<KioskManagerImpl> kioskManagerImplProvider) {
        this.kioskManagerImplProvider = kioskManagerImplProvider;
    }

    public static void injectKioskManagerImpl(IssueNotFoundDialogFragment instance, KioskManagerImpl kioskManagerImpl) {
        instance.kioskManager = kioskManagerImpl;
    }
}
