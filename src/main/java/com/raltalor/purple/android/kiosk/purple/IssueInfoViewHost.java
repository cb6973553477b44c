package com.raltalor.purple.android.kiosk.purple;

/**
 * A kiosk screen that shows {@link KioskIssueInfoView}s: a view that displays an issue for it is bound through
 * {@link #getIssueInfoViewBinder()}, which injects the view with the screen's kiosk component. The view is bound
 * once: its members injector turns the fragment binding off ({@link KioskIssueInfoView#disableFragmentBinding()}).
 */
public interface IssueInfoViewHost {

    /** The binder of this host's issue views. */
    IssueInfoViewBinder getIssueInfoViewBinder();

    /** Gives an issue view what it needs from its host. */
    interface IssueInfoViewBinder {

        void bind(KioskIssueInfoView view);

        /** The binder of a kiosk screen: its kiosk activity component injects the view. */
        static IssueInfoViewBinder of(final HasPurpleKioskActivityComponent host) {
            return view -> host.getPurpleKioskContextActivityComponent().inject(view);
        }
    }
}
