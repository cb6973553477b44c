/*
 * Replaces the fragment in the activity's main fragment container through the shared transaction
 * helper, and can add that change to the back stack.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.ui.FragmentTransactions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentNavigator {

    private static final Logger LOG = LoggerFactory.getLogger(FragmentNavigator.class);

    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;

    public FragmentNavigator(FragmentActivity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Every call targets the container id from getContainerId, so the new fragment replaces
     * whatever that container holds at the time.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransactions.replaceFragment(fragmentManager, fragment, getContainerId(), addToBackStack);
    }

    public int getContainerId() {
        return AppResources.ViewIds.container_fragment;
    }

}
