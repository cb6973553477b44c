package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.Fragment;

/**
 * A parent fragment that stacks child fragments which may have nothing to show: a child tells it whether it is
 * visible, and the parent shows or hides the child's container.
 */
public interface FragmentVisibilityListener {

    void onFragmentVisibilityChanged(Fragment fragment, boolean visible);
}
