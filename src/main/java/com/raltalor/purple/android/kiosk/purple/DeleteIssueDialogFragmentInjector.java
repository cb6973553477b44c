/*
 * Sets the two dependencies of DeleteIssueDialogFragment by direct field assignment; those fields
 * are package-private, so this class must stay in the same package.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskApplication;

import javax.inject.Provider;

public final class DeleteIssueDialogFragmentInjector {
    /**
     * The providers are only stored; the static inject methods take ready values and do not read
     * them.
     */
    private final Provider<KioskManagerImpl> issueManagerProvider;

    private final Provider<KioskApplication> kioskRepositoryProvider;

    public DeleteIssueDialogFragmentInjector(Provider<KioskManagerImpl> issueManagerProvider,
                                             Provider<KioskApplication> kioskRepositoryProvider) {
        this.issueManagerProvider = issueManagerProvider;
        this.kioskRepositoryProvider = kioskRepositoryProvider;
    }

    public static void injectIssueManager(DeleteIssueDialogFragment instance, KioskManagerImpl issueManager) {
        instance.issueManager = issueManager;
    }

    public static void injectKioskRepository(DeleteIssueDialogFragment instance, KioskApplication kioskRepository) {
        instance.kioskRepository = kioskRepository;
    }
}
