package com.raltalor.purple.android.kiosk.purple;

/**
 * The kiosk's component for the screens of an activity that hosts the kiosk: it injects the kiosk fragments and
 * dialogs. The host activity (or a parent fragment) hands it out through {@link HasPurpleKioskActivityComponent}.
 */
public interface PurpleKioskContextActivityComponent {

    void inject(DeleteIssueDialogFragment fragment);

    void inject(IssueCleanupInfoDialogFragment fragment);
}
