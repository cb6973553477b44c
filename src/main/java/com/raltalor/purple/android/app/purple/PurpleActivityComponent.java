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

    interface Builder {

        Builder activity(Activity activity);

        PurpleActivityComponent build();
    }
}
