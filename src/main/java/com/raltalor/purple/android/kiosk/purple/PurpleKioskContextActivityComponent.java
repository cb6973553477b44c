package com.raltalor.purple.android.kiosk.purple;

import android.app.Activity;

/**
 * The kiosk's component for the screens of an activity that hosts the kiosk: it injects the kiosk fragments and
 * dialogs. The host activity (or a parent fragment) hands it out through {@link HasPurpleKioskActivityComponent}.
 * The Java files also call it {@code FragmentComponent} and {@code ActivityComponent}; the kiosk context component
 * ({@link KioskComponent}) builds it for an activity.
 */
public interface PurpleKioskContextActivityComponent {

    void inject(DeleteIssueDialogFragment fragment);

    void inject(IssueCleanupInfoDialogFragment fragment);

    void inject(ExternalStorageFoundDialogFragment fragment);

    void inject(IssueNotFoundDialogFragment fragment);

    void inject(NewVersionDialogFragment fragment);

    void inject(com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserDialog fragment);

    void inject(com.raltalor.purple.android.kiosk.purple.subscriptions.codes.SubscriptionCodesFragment fragment);

    void inject(com.raltalor.purple.android.kiosk.purple.subscriptions.SubscriptionsFragment fragment);

    void inject(com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment fragment);

    void inject(KioskPaymentOptionsFragment fragment);

    /** The kiosk's configuration, for the screens that read it while they are injected. */
    KioskAppConfig getKioskAppConfig();

    /** The kiosk's event bus. */
    com.raltalor.purple.android.kiosk.KioskEventBus getKioskEventBus();

    /** Builds the component for one activity: the kiosk module gives the screens their fragment navigation. */
    interface Builder {

        Builder activity(Activity activity);

        Builder kioskModule(KioskModule module);

        PurpleKioskContextActivityComponent build();
    }
}
