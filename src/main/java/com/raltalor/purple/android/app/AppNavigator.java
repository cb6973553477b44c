package com.raltalor.purple.android.app;

import android.content.Intent;

/**
 * Leads from the app's menu to places outside the app: sharing the app itself with others.
 */
public interface AppNavigator {

    /** Whether the app may be shared (the app's configuration can switch it off). */
    boolean isShareEnabled();

    /**
     * The chooser that shares the app: its name and its store page as plain text, or null where sharing is off.
     */
    Intent createShareIntent();
}
