package com.raltalor.purple.android.app.purple;

import android.app.Activity;

/**
 * The component of one activity of the app: injects the activity and the fragments, dialogs and preferences it
 * hosts, and builds the components of the kiosk and the reader activities. Made by
 * {@link PurpleApplicationComponent#activityComponentBuilder()}.
 */
public interface PurpleActivityComponent {

    // The bookmark screens. A component of an activity that doesn't host them (a test's host, say) needn't
    // inject them: they refuse, so a screen is never left uninjected unnoticed.
    default void inject(com.raltalor.purple.android.app.purple.bookmarks.BookmarksFragment target) {
        throw new UnsupportedOperationException("This activity's component does not inject BookmarksFragment");
    }

    default void inject(com.raltalor.purple.android.app.purple.bookmarks.DeleteBookmarkDialogFragment target) {
        throw new UnsupportedOperationException("This activity's component does not inject DeleteBookmarkDialogFragment");
    }

    default void inject(com.raltalor.purple.android.app.purple.bookmarks.DeleteAllBookmarksDialogFragment target) {
        throw new UnsupportedOperationException("This activity's component does not inject DeleteAllBookmarksDialogFragment");
    }

    // The app's own screens, injected by the app's activity component.
    default void inject(com.raltalor.purple.android.app.purple.menu.AppMenuFragment target) {
        throw new UnsupportedOperationException("This activity's component does not inject AppMenuFragment");
    }

    default void inject(com.raltalor.purple.android.app.purple.status.ForceUpdateDialog target) {
        throw new UnsupportedOperationException("This activity's component does not inject ForceUpdateDialog");
    }

    default void inject(com.raltalor.purple.android.app.purple.rating.RatingDialogFragment target) {
        throw new UnsupportedOperationException("This activity's component does not inject RatingDialogFragment");
    }

    default void inject(com.raltalor.purple.android.app.purple.settings.DeleteContentDialogFragment target) {
        throw new UnsupportedOperationException("This activity's component does not inject DeleteContentDialogFragment");
    }

    default void inject(com.raltalor.purple.android.app.purple.settings.DeleteContentProgressDialogFragment target) {
        throw new UnsupportedOperationException("This activity's component does not inject DeleteContentProgressDialogFragment");
    }

    default void inject(com.raltalor.purple.android.app.purple.settings.MoveContentDialogFragment target) {
        throw new UnsupportedOperationException("This activity's component does not inject MoveContentDialogFragment");
    }

    default void inject(com.raltalor.purple.android.app.purple.settings.MoveContentProgressDialogFragment target) {
        throw new UnsupportedOperationException("This activity's component does not inject MoveContentProgressDialogFragment");
    }

    default void inject(com.raltalor.purple.android.app.purple.settings.SettingsActivity target) {
        throw new UnsupportedOperationException("This activity's component does not inject SettingsActivity");
    }

    default void inject(com.raltalor.purple.android.app.purple.settings.SettingsFragment target) {
        throw new UnsupportedOperationException("This activity's component does not inject SettingsFragment");
    }

    default void inject(com.raltalor.purple.android.app.purple.settings.TrackingPreference target) {
        throw new UnsupportedOperationException("This activity's component does not inject TrackingPreference");
    }

    default void inject(com.raltalor.purple.android.app.purple.settings.IssueCleanupIssueCountPreference target) {
        throw new UnsupportedOperationException("This activity's component does not inject IssueCleanupIssueCountPreference");
    }

    default void inject(com.raltalor.purple.android.app.purple.settings.StoragePreference target) {
        throw new UnsupportedOperationException("This activity's component does not inject StoragePreference");
    }

    default void inject(com.raltalor.purple.android.app.purple.settings.MoveContentPreference target) {
        throw new UnsupportedOperationException("This activity's component does not inject MoveContentPreference");
    }

    default void inject(com.raltalor.purple.android.app.purple.settings.DeleteContentPreference target) {
        throw new UnsupportedOperationException("This activity's component does not inject DeleteContentPreference");
    }

    default void inject(com.raltalor.purple.android.app.purple.settings.IssueCleanupPreference target) {
        throw new UnsupportedOperationException("This activity's component does not inject IssueCleanupPreference");
    }

    default void inject(com.raltalor.purple.android.app.purple.about.AppInfoActivity target) {
        throw new UnsupportedOperationException("This activity's component does not inject AppInfoActivity");
    }

    default void inject(com.raltalor.purple.android.app.purple.onboarding.OnboardingFragment target) {
        throw new UnsupportedOperationException("This activity's component does not inject OnboardingFragment");
    }

    default void inject(com.raltalor.purple.android.app.purple.splash.SplashActivity target) {
        throw new UnsupportedOperationException("This activity's component does not inject SplashActivity");
    }

    default void inject(com.raltalor.purple.android.app.purple.RoutingActivity target) {
        throw new UnsupportedOperationException("This activity's component does not inject RoutingActivity");
    }

    // The in-app browser (activity and fragment) and the embedded dynamic pages.
    default void inject(com.raltalor.purple.android.app.purple.InAppBrowserActivity target) {
        throw new UnsupportedOperationException("This activity's component does not inject InAppBrowserActivity");
    }

    default void inject(com.raltalor.purple.android.app.purple.BrowserFragment target) {
        throw new UnsupportedOperationException("This activity's component does not inject BrowserFragment");
    }

    default void inject(com.raltalor.purple.android.app.purple.DynamicContentFragment target) {
        throw new UnsupportedOperationException("This activity's component does not inject DynamicContentFragment");
    }

    // The Composer Connect screen's component and its download dialog's.
    default ComposerConnectActivityComponent.Builder composerConnectActivityComponentBuilder() {
        throw new UnsupportedOperationException("This activity's component does not build the Composer Connect component");
    }

    default ConnectFragmentComponent.Builder connectFragmentComponentBuilder() {
        throw new UnsupportedOperationException("This activity's component does not build the Composer Connect download component");
    }

    // The components of the kiosk and the reader activities.
    default PurpleKioskActivityComponent.Builder kioskComponentBuilder() {
        throw new UnsupportedOperationException("This activity's component does not build the kiosk activity's component");
    }

    default PurplePresenterActivityComponent.Builder presenterComponentBuilder() {
        throw new UnsupportedOperationException("This activity's component does not build the reader activity's component");
    }

    interface Builder {

        Builder activity(Activity activity);

        PurpleActivityComponent build();
    }
}
