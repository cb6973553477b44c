/*
 * Shows a fixed no-connection layout, with no action-bar configuration and nothing to inject. A
 * lazily created map caches child views looked up by id. onDestroyView clears that cache, so views
 * from a destroyed layout are not handed out for the next one. Instances come from
 * Companion.newInstance, which attaches an empty arguments bundle.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.purple.ComposerConnectActivityComponent;
import com.raltalor.purple.android.app.purple.R;

import java.util.HashMap;

public final class ComposerNoConnectionFragment extends ComposerConnectBaseFragment {
    public static final Companion Companion = new Companion();
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_composer_no_connection, container, false);
    }

    @Override
    public View findCachedView(int viewId) {
        // The map is created on first lookup, so clearViewCache before any lookup has nothing to
        // clear.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(viewId);
        // A null entry triggers a fresh findViewById. An entry is null when the id was never
        // looked up, or when it was cached as null because the id was not found. While the
        // fragment has no view, getView is null, the method returns null and nothing is cached.
        if (view == null) {
            View fragmentView = getView();
            if (fragmentView == null) {
                return null;
            }
            view = fragmentView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    public com.raltalor.purple.android.app.ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    public void performInjection(ComposerConnectActivityComponent component) {
        // Nothing to inject
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after the view is torn down, so later lookups cannot return views
        // from the old hierarchy.
        super.onDestroyView();
        clearViewCache();
    }

    public static final class Companion extends mu.KLogging {
        private Companion() {}

        /**
         * The empty Bundle means getArguments is non-null even though no values are passed.
         */
        public final ComposerNoConnectionFragment newInstance() {
            ComposerNoConnectionFragment fragment = new ComposerNoConnectionFragment();
            fragment.setArguments(new Bundle());
            return fragment;
        }
    }
}
