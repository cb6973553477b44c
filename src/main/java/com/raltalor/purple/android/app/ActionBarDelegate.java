/*
 * Pushes a host-supplied ActionBarConfig onto the activity that holds a fragment. The owner calls
 * register once to listen on the fragment's child back stack, refresh whenever the config should
 * be reapplied, and unregister to stop listening; BaseFragment does this in onCreate, onStart and
 * onDestroy. Each apply reads a fresh config from the host and drives toolbar content, action bar
 * visibility and toolbar visibility, depending on which of ToolbarHost and
 * ToolbarVisibilityListener the activity implements.
 */
package com.raltalor.purple.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Can be used by a {@link BaseFragment} to delegate all the logic to edit the ActionBar.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class ActionBarDelegate implements FragmentManager.OnBackStackChangedListener {

    private static final Logger log = LoggerFactory.getLogger(ActionBarDelegate.class);

    // Queried on every apply rather than cached, so config changes made by the host take effect on
    // the next refresh or back-stack pop.
    private final ActionBarDelegateHost host;

    // Its child fragment manager is the back stack watched, and its activity receives the config.
    private final Fragment fragment;

    public ActionBarDelegate(Fragment fragment, ActionBarDelegateHost host) {
        this.fragment = fragment;
        this.host = host;
    }

    @Override
    public void onBackStackChanged() {
        // Reapplies only once the child back stack is empty, e.g. after popping the last child;
        // while one or more entries remain, nothing is changed here.
        if (fragment.getChildFragmentManager().getBackStackEntryCount() == 0) {
            applyConfig();
        }
    }

    // Must be paired with unregister, since the child fragment manager keeps this listener until
    // it is removed.
    public void register(Bundle savedInstanceState) {
        fragment.getChildFragmentManager().addOnBackStackChangedListener(this);
    }

    public void refresh() {
        applyConfig();
    }

    public void unregister() {
        fragment.getChildFragmentManager().removeOnBackStackChangedListener(this);
    }

    // A null config skips everything and leaves the toolbar as it was. A null activity passes the
    // cast but fails both instanceof checks, so nothing is applied while detached. An activity
    // implementing both interfaces gets both blocks.
    private void applyConfig() {
        ActionBarConfig config = host.getActionBarConfig();
        if (config != null) {
            log.debug("Got config: {}", config);

            AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
            if (activity instanceof ToolbarHost) {
                ToolbarHost toolbarHost = (ToolbarHost) activity;
                if (config.hasToolbarSettings()) {
                    toolbarHost.setTitle2(config.getTitle());

                    // The second argument is inverted: a config with isTitleHidden true passes
                    // showTitle false.
                    toolbarHost.setToolbarState(config.isTitleEnabled(), !config.isTitleHidden());

                    toolbarHost.refreshToolbar();

                    toolbarHost.setContentFragment(config.getContentFragment());

                    toolbarHost.setBackButtonVisible(config.isBackButtonVisible());
                } else {
                    toolbarHost.clearActionBar();
                }

                // Runs whether or not toolbar settings exist, so clearActionBar is still followed
                // by a show or a hide.
                if (config.isActionBarShown()) {
                    toolbarHost.showActionBar();
                } else {
                    toolbarHost.hideActionBar();
                }
            }
            if (activity instanceof ToolbarVisibilityListener) {
                ToolbarVisibilityListener visibilityListener = (ToolbarVisibilityListener) activity;
                if (config.isToolbarVisible()) {
                    visibilityListener.showToolbar();
                } else {
                    visibilityListener.hideToolbar();
                }
            }
        }
    }

    // BaseFragment passes itself as this host.
    public interface ActionBarDelegateHost {

        ActionBarConfig getActionBarConfig();

    }
}
