/*
 * Shows web content for an action URL inside a child BrowserFragment. newInstance stores the URLs
 * and display flags as arguments. onCreate reuses an existing child browser or builds a new one
 * through loadContent, and a reload request repeats that from the same arguments. Back requests
 * from the browser go to the activity, onStart removes the menu item keyed by the action URL, and
 * two of these fragments count as the same when their action URLs match.
 */
package com.raltalor.purple.android.app.purple;

import static com.google.common.base.Objects.equal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.commons.ui.ReplaceDecider;
import com.raltalor.purple.android.commons.view.ActionBarConfigProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicContentFragment extends PurpleAppBaseFragment
        implements BrowserFragment.OnBackListener, ReplaceDecider, ActionBarConfigProvider {

    private static final Logger logger = LoggerFactory.getLogger(DynamicContentFragment.class);

    private static final String ARG_LABEL = "ARG_LABEL";

    private static final String ARG_ACTION_URL = "ARG_ACTION_URL";

    private static final String ARG_TARGET_URL = "ARG_TARGET_URL";

    private static final String ARG_APP_LOGO = "ARG_APP_LOGO";

    private static final String ARG_CONTROLS = "ARG_CONTROLS";

    private static final String ARG_STATUS_BAR = "ARG_STATUS_BAR";

    private static final String ARG_TITLE_BAR = "ARG_TITLE_BAR";

    /**
     * Set through DynamicContentFragmentMembersInjector.injectMenu, and must be set before onStart
     * reads it.
     */
    MenuManager menuController;

    /**
     * Copied from the arguments in onCreate, and used as the menu key and in logs.
     */
    private String actionUrl;

    public static Fragment newInstance(final String actionUrl, final String targetUrl, final String label,
                                       final boolean titleBar,
                                       final boolean appLogo, final boolean statusBar, final boolean controls) {
        DynamicContentFragment fragment = new DynamicContentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TARGET_URL, targetUrl);
        args.putString(ARG_ACTION_URL, actionUrl);
        args.putBoolean(ARG_TITLE_BAR, titleBar);
        args.putBoolean(ARG_APP_LOGO, appLogo);
        args.putBoolean(ARG_CONTROLS, controls);
        args.putBoolean(ARG_STATUS_BAR, statusBar);
        // Stored only when non-null, so loadContent can tell an absent label by containsKey.
        if (label != null) {
            args.putString(ARG_LABEL, label);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void performInjection(PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected to exist, as set by newInstance; without them this throws.
        actionUrl = getArguments().getString(ARG_ACTION_URL);
        Fragment webFragment = getChildFragmentManager().findFragmentById(R.id.container_web_fragment);
        // When a browser child already exists, as after re-creation, it is kept and only given
        // this fragment as back listener; otherwise a fresh one is loaded.
        if (webFragment instanceof BrowserFragment) {
            ((BrowserFragment) webFragment).setBackListener(this);
        } else {
            loadContent();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dynamic_content, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removes the menu item whose key is the action URL, each time the fragment starts.
        menuController.removeItem(actionUrl);
    }

    @Override
    public void onBackRequested() {
        // Back from the browser is handed to the activity as a normal back press.
        getActivity().onBackPressed();
    }

    @Override
    public void onReloadRequested() {
        logger.debug("Reload requested for {}", actionUrl);
        // Builds a new browser from the stored arguments and replaces the current one.
        loadContent();
    }

    @Override
    public boolean isSameFragment(Fragment fragment) {
        final Bundle args1 = getArguments();
        final Bundle args2 = fragment.getArguments();
        // Both argument bundles must exist. Objects.equal counts two null action URLs as equal, so
        // two fragments without one match.
        return args1 != null && args2 != null && equal(args1.getString(ARG_ACTION_URL), args2.getString(ARG_ACTION_URL));
    }

    /**
     * Rebuilds the browser from the arguments alone, so a reload gets the same URL and flags as
     * the first load.
     */
    private void loadContent() {
        final Bundle args = getArguments();
        final String targetUrl = args.getString(ARG_TARGET_URL);
        final String label = (args.containsKey(ARG_LABEL)) ? args.getString(ARG_LABEL) : null;
        final boolean titleBar = args.getBoolean(ARG_TITLE_BAR);
        final boolean appLogo = args.getBoolean(ARG_APP_LOGO);
        final boolean controls = args.getBoolean(ARG_CONTROLS);
        final boolean statusBar = args.getBoolean(ARG_STATUS_BAR);
        BrowserFragment browserFragment = BrowserFragment
                .newInstance(targetUrl, label, titleBar, appLogo, statusBar, controls, false);
        browserFragment.setBackListener(this);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace removes any browser already in the container, so a reload does not stack a
        // second one.
        transaction.replace(R.id.container_web_fragment, browserFragment);
        transaction.commit();
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return null;
    }

}
