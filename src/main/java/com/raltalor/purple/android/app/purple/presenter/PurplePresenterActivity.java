package com.raltalor.purple.android.app.purple.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.app.ActionUrlDelegate;
import com.raltalor.purple.android.app.ActionUrlHandler2;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppMenuBaseActivity;
import com.raltalor.purple.android.presenter.LicensesPresenter;
import com.raltalor.purple.android.presenter.PresenterDependencies;
import com.raltalor.purple.android.presenter.PresenterHost;
import com.raltalor.purple.android.presenter.PresenterManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The reader screen: opens contents (issues, articles) with the presenter that the contents' arguments name
 * ({@code EXTRA_CONTENT_PRESENTER}, else the app's default presenter). The presenter's fragment gets the contents'
 * arguments plus {@link #ARG_CONTENT_IDS} and {@link #ARG_SELECTED_CONTENT_ID}; it reaches the app through
 * {@link #getPresenter()}. While in front, the activity handles the action urls handed to the app's
 * {@link ActionUrlDelegate}.
 */
public class PurplePresenterActivity extends PurpleAppMenuBaseActivity implements PresenterHost, ActionUrlHandler2 {

    private static final Logger LOG = LoggerFactory.getLogger(PurplePresenterActivity.class);

    public static final String EXTRA_CONTENT_IDS = "EXTRA_CONTENT_IDS";
    public static final String EXTRA_SELECTED_CONTENT_ID = "EXTRA_SELECTED_CONTENT_ID";
    static final String EXTRA_CONTENT_ARGS = "EXTRA_CONTENT_ARGS";

    public static final String EXTRA_CONTENT_PRESENTER = "EXTRA_CONTENT_PRESENTER";
    public static final String ARG_CONTENT_IDS = "ARG_CONTENT_IDS";
    public static final String ARG_SELECTED_CONTENT_ID = "ARG_SELECTED_CONTENT_ID";

    PresenterDependencies presenter;

    PresenterManager presenterManager;

    ActionUrlDelegate actionUrlDelegate;

    public static Intent createIntent(final Context context, final List<String> contentIds, final String selectedId) {
        return createIntent(context, contentIds, selectedId, null, TransitionType.FADE);
    }

    public static Intent createIntent(final Context context, final List<String> contentIds, final String selectedId,
            final Bundle args, final TransitionType transitionType) {
        final Intent intent = new Intent(context, PurplePresenterActivity.class);
        intent.putStringArrayListExtra(EXTRA_CONTENT_IDS, new ArrayList<>(contentIds));
        intent.putExtra(EXTRA_SELECTED_CONTENT_ID, selectedId);
        if (args != null) {
            intent.putExtra(EXTRA_CONTENT_ARGS, args);
        }
        return intent;
    }

    @Override
    protected void onComponentReady(final PurpleActivityComponent component) {
        component.presenterComponentBuilder()
                .purplePresenterModule(new PurplePresenterModule(this))
                .build()
                .inject(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_presenter);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (savedInstanceState == null) {
            final Fragment fragment = createPresenterFragment(getIntent());
            if (fragment == null) {
                finish();
                return;
            }
            showFragment(fragment);
        }
    }

    /**
     * @return the fragment of the presenter that opens the intent's contents, or null when the app has none
     */
    Fragment createPresenterFragment(final Intent intent) {
        final Bundle args = new Bundle();
        final Bundle contentArgs = intent.getBundleExtra(EXTRA_CONTENT_ARGS);
        if (contentArgs != null) {
            args.putAll(contentArgs);
        }
        args.putStringArrayList(ARG_CONTENT_IDS, intent.getStringArrayListExtra(EXTRA_CONTENT_IDS));
        args.putString(ARG_SELECTED_CONTENT_ID, intent.getStringExtra(EXTRA_SELECTED_CONTENT_ID));

        final LicensesPresenter contentPresenter = presenterManager.getPresenter(args.getString(EXTRA_CONTENT_PRESENTER));
        if (contentPresenter == null) {
            LOG.error("No presenter for {}", args);
            return null;
        }
        LOG.debug("open {} with {}", args.getStringArrayList(ARG_CONTENT_IDS), contentPresenter.getTitle());
        return Fragment.instantiate(this, contentPresenter.getPresenterClass().getName(), args);
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionUrlDelegate.setActionUrlHandler(this);
    }

    @Override
    protected void onPause() {
        actionUrlDelegate.setActionUrlHandler(null);
        super.onPause();
    }

    /**
     * @param key the presenter key of the contents' arguments ({@code EXTRA_CONTENT_PRESENTER}), may be null
     * @return the presenter that opens the contents: the one the key names, else the app's default presenter
     */
    public LicensesPresenter getContentPresenter(final String key) {
        return presenterManager.getPresenter(key);
    }

    @Override
    public PresenterDependencies getPresenter() {
        return presenter;
    }
}
