/*
 * Shows one publication's articles in a vertical staggered grid whose column count follows the
 * screen width and orientation. newInstance stores the publication id, a portrait and a landscape
 * ChannelConfig, and a first-channel flag in the arguments. performInjection passes this fragment
 * to ChannelFragmentModule, which reads those arguments to build the adapter. After injection,
 * onViewCreated attaches the adapter and lays out the grid, and onActivityCreated registers for
 * catalog updates so onIssueUpdated can push new articles. onViewDetached undoes the registration
 * and releases the adapter and view, and a configuration change rebuilds the layout.
 */
package com.raltalor.purple.android.kiosk.purple.channel;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.IssueUtils;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;

import org.lucasr.twowayview.TwoWayLayoutManager;
import org.lucasr.twowayview.widget.StaggeredGridLayoutManager;
import org.lucasr.twowayview.widget.TwoWayView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelFragment extends KioskBaseFragment implements KioskManager.Listener {

    private static final String ARG_PUBLICATION_ID = "ARG_PUBLICATION_ID";

    private static final String ARG_CHANNEL_CONFIG_PORTRAIT = "ARG_CHANNEL_CONFIG_PORTRAIT";

    private static final String ARG_CHANNEL_CONFIG_LANDSCAPE = "ARG_CHANNEL_CONFIG_LANDSCAPE";

    /**
     * ChannelFragmentModule reads this key through its own string literal, so renaming it here
     * breaks the first-channel flag.
     */
    private static final String ARGS_IS_FIRST_CHANNEL = "ARGS_IS_FIRST_CHANNEL";

    private static final Logger logger = LoggerFactory.getLogger(ChannelFragment.class);

    public static ChannelFragment newInstance(com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2 publication,
                                              ChannelConfigPair channelConfigPair,
                                              boolean isFirstChannel) {
        ChannelFragment kioskChannelFragment = new ChannelFragment();

        Bundle args = new Bundle();
        // Only the id is stored, and onIssueUpdated looks the publication up again in each new
        // catalog.
        args.putString(ARG_PUBLICATION_ID, publication.getId());
        // Both orientations are stored so that a rotation can switch layouts from the arguments
        // alone. The one for the current orientation must be non-null, or resolveChannelConfig
        // throws.
        args.putParcelable(ARG_CHANNEL_CONFIG_PORTRAIT, channelConfigPair.getPortrait());
        args.putParcelable(ARG_CHANNEL_CONFIG_LANDSCAPE, channelConfigPair.getLandscape());
        args.putBoolean(ARGS_IS_FIRST_CHANNEL, isFirstChannel);

        kioskChannelFragment.setArguments(args);

        return kioskChannelFragment;
    }

    /**
     * Set through ChannelFragmentMembersInjector.injectEventBus and used only to add and remove
     * this fragment as a KioskManager listener.
     */
    KioskManagerImpl eventBus;

    ChannelArticleAdapter adapter;

    private TwoWayView recyclerView;

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent fragmentComponent) {
        // The module keeps this instance, so setArguments, as in newInstance, must run before the
        // adapter is provided.
        fragmentComponent
                .kioskChannelFragmentComponentBuilder()
                .channelFragmentModule(new ChannelFragmentModule(this))
                .build()
                .inject(this);
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_channel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        recyclerView = (TwoWayView) ViewUtils.findView(view, AppResources.ViewIds.recylcer_channel_articles);

        // Stable ids follow the visibility hint, and setUserVisibleHint keeps them in step
        // afterwards.
        adapter.setStableIds(getUserVisibleHint());

        recyclerView.setAdapter(adapter);

        // Runs last because updateLayout needs both recyclerView and the attached adapter.
        updateLayout(getResources().getConfiguration());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // From here on, catalog updates reach onIssueUpdated, which writes into the adapter.
        eventBus.addListenerAndNotify(this);
    }

    @Override
    protected void onViewDetached() {
        super.onViewDetached();
        // Unregistering first stops catalog updates from reaching an adapter whose view is being
        // torn down.
        eventBus.removeListener(this);

        if (adapter != null) {
            adapter.onDetach();
        }

        if (recyclerView != null) {
            try {
                // Failures while detaching are only logged, so teardown goes on and recyclerView
                // is still cleared.
                recyclerView.setAdapter(null);
            } catch (Exception e) {
                logger.warn("Error during removing of Adapter: {}", e.getMessage());
            }
            recyclerView = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before injection or view creation, when adapter is still null, and
        // onViewCreated then applies the current hint.
        if (adapter != null) {
            adapter.setStableIds(isVisibleToUser);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout(newConfig);
    }

    @Override
    public void onIssueUpdated(Catalog catalog, boolean reloadingFailed) {
        // If the catalog has no publication with the stored id, the adapter keeps its current
        // articles.
        com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2 publication = IssueUtils.findPublicationById(catalog, getArguments().getString(ARG_PUBLICATION_ID));
        if (publication != null) {
            this.adapter.updateArticles(publication);
        }
    }

    /**
     * Adapter sizing is set before the new layout manager is installed, and refreshLayout runs
     * last so items rebind with the new column count and ratio.
     */
    private void updateLayout(Configuration configuration) {
        ChannelConfig channelConfig = resolveChannelConfig(configuration);
        int columnCount = calculateColumnCount(configuration, channelConfig);
        float displayToTeaserRate = calculateColumnWidth(configuration, channelConfig, columnCount);
        adapter.setImageConfig(channelConfig, displayToTeaserRate, columnCount);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, columnCount, 1));

        adapter.refreshLayout();
    }

    private ChannelConfig resolveChannelConfig(Configuration configuration) {
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        Bundle args = getArguments();
        String argKey = landscape ? ARG_CHANNEL_CONFIG_LANDSCAPE : ARG_CHANNEL_CONFIG_PORTRAIT;
        // Throws NullPointerException when no config was stored for the current orientation.
        return Preconditions.checkNotNull(args.getParcelable(argKey));
    }

    private int calculateColumnCount(Configuration configuration, ChannelConfig channelConfig) {
        if (channelConfig.multiColumn) {
            // Integer division, floored at 1, and teaserWidth must be nonzero. For example, 800 dp
            // / 300 gives 2 columns, while 250 dp / 300 gives 0 and becomes 1.
            int columnCount = Math.max(1, configuration.screenWidthDp / channelConfig.teaserWidth);
            int firstColumnSpan = channelConfig.topSpanX;
            return columnCount;
        } else {
            // Single-column configs ignore the screen width.
            return 1;
        }
    }

    // Ratio of the screen width to the width taken by all teaser columns.
    private float calculateColumnWidth(Configuration configuration, ChannelConfig channelConfig, int columnCount) {
        // The float cast keeps the fraction. For example, 800 / (300 × 2) ≈ 1.33, and one 300 dp
        // column on an 800 dp screen gives ≈ 2.67.
        return (float) configuration.screenWidthDp / (channelConfig.teaserWidth * columnCount);
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return null;
    }

    /**
     * The error, start, finish, cancel and complete callbacks have empty bodies, so only
     * onIssueUpdated changes this fragment.
     */
    @Override
    public void onError(KioskManager.ErrorType errorType, Exception e, Catalog catalog, boolean fromCache) {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onCompleted() {

    }
}
