package com.raltalor.purple.android.app.purple;

import android.app.Activity;

/**
 * The component of one activity of the app: injects the activity and the fragments, dialogs and preferences it
 * hosts, and builds the components of the kiosk and the reader activities. Made by
 * {@link PurpleApplicationComponent#activityComponentBuilder()}.
 */
public interface PurpleActivityComponent {

    interface Builder {

        Builder activity(Activity activity);

        PurpleActivityComponent build();
    }
}
