package com.raltalor.purple.android.commons.ui;

import android.support.v4.app.Fragment;

/**
 * Implement this interface on {@link android.support.v4.app.Fragment}s to override the default
 * arguments comparison done when replacing the current fragment.
 *
 * Use this interface if replacing the same fragment with different arguments should have no effect or vice versa
 */
public interface ReplaceDecider {

    /**
     * Return true to reuse currentFragment. This is called only when the container already holds a
     * fragment, and the classes must also match.
     */
    boolean isSameFragment(Fragment currentFragment);
}
