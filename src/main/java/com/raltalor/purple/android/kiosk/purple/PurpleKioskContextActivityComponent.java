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

    void inject(com.raltalor.purple.android.kiosk.purple.subscriptions.ManageSubscriptionsFragment fragment);

    void inject(com.raltalor.purple.android.kiosk.purple.subscriptions.HtmlManageSubscriptionsFragment fragment);

    /** The channel feed (the channel pager); {@code KioskComponentImpl} injects it. */
    default void inject(com.raltalor.purple.android.kiosk.purple.channel.ChannelFeedFragment fragment) {
        throw new UnsupportedOperationException("This component injects no channel feed: " + fragment);
    }

    /** Builds the component of one channel's article grid ({@code ChannelFragment}); {@code KioskComponentImpl} has it. */
    default KioskChannelFragmentComponent.Builder kioskChannelFragmentComponentBuilder() {
        throw new UnsupportedOperationException("This component builds no channel components");
    }

    /** The issue preview's activity (nothing to inject: it hands this component to its fragment). */
    default void inject(com.raltalor.purple.android.kiosk.purple.preview.KioskIssuePreviewActivity activity) {
        throw new UnsupportedOperationException("This component does not inject KioskIssuePreviewActivity");
    }

    /** Builds the component of the kiosk's promo teaser ({@code KioskPromoFragment}); {@code KioskComponentImpl} has it. */
    default PurpleKioskPromoFragmentComponent.Builder kioskPromoFragmentComponentBuilder() {
        throw new UnsupportedOperationException("This component builds no promo components");
    }

    /** The issue preview; {@code KioskComponentImpl} injects it. */
    default void inject(com.raltalor.purple.android.kiosk.purple.preview.KioskIssuePreviewFragment fragment) {
        throw new UnsupportedOperationException("This component does not inject KioskIssuePreviewFragment");
    }

    /** Builds the component of an HTML login screen, for its fragment and login mode. */
    HtmlEntitlementLoginComponent.Builder htmlEntitlementLoginComponentBuilder();

    /** Builds the component of a native login screen, for its module (the login mode). */
    KioskEntitlementLoginFragmentComponent.Builder kioskEntitlementLoginComponentBuilder();

    /** A kiosk-module activity ({@link KioskActivity}); the kiosk component ({@link KioskComponentImpl}) injects it. */
    default void inject(KioskActivity activity) {
        throw new UnsupportedOperationException("This component does not inject KioskActivity");
    }

    /** The issues of the kiosk's publications; the kiosk component ({@link KioskComponentImpl}) injects it. */
    default void inject(KioskPublicationIssuesFragment fragment) {
        throw new UnsupportedOperationException("This component does not inject KioskPublicationIssuesFragment");
    }

    /** The kiosk home; the kiosk component ({@link KioskComponentImpl}) injects it. */
    default void inject(PurpleKioskFragment fragment) {
        throw new UnsupportedOperationException("This component does not inject PurpleKioskFragment");
    }

    /** The dialog of a failed kiosk sync; the kiosk component ({@link KioskComponentImpl}) injects it. */
    default void inject(LoadFailedDialogFragment fragment) {
        throw new UnsupportedOperationException("This component does not inject LoadFailedDialogFragment");
    }

    /** An issue cell, bound by its kiosk screen ({@link IssueInfoViewHost}); the kiosk's component injects it. */
    /** The purchase screen of an issue; the kiosk component ({@link KioskComponentImpl}) injects it. */
    default void inject(com.raltalor.purple.android.kiosk.purple.purchase.PurchaseIssueFragment fragment) {
        throw new UnsupportedOperationException("This component does not inject PurchaseIssueFragment");
    }

    default void inject(KioskIssueInfoView view) {
        throw new UnsupportedOperationException("This component does not inject KioskIssueInfoView");
    }

    /** Builds the component of one search screen (its phrase and the issue open in the host); {@link KioskComponentImpl} builds it. */
    default SearchFragmentComponent.Builder searchFragmentComponentBuilder() {
        throw new UnsupportedOperationException("This component builds no search screen");
    }

    /** The single-issue kiosk's home; {@link KioskComponentImpl} injects it. */
    default void inject(PurpleSingleIssueKioskFragment fragment) {
        throw new UnsupportedOperationException("This component does not inject PurpleSingleIssueKioskFragment");
    }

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
