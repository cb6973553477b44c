package com.raltalor.purple.android.app.purple.kiosk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.raltalor.purple.android.app.ActionUrlDelegate;
import com.raltalor.purple.android.app.ActionUrlHandler2;
import com.raltalor.purple.android.app.NavigationOptions;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppMenuBaseActivity;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.commons.ui.ActivityUtils;
import com.raltalor.purple.android.kiosk.KioskActivity;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskFragment;

import io.reactivex.Single;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The kiosk screen: hosts the kiosk module's fragment ({@link KioskApplication#getKioskActivityClass()}) under the
 * app's toolbar. A fragment the kiosk opens from another activity ({@link KioskApplication#openFragment}) arrives
 * as {@link #EXTRA_TARGET_FRAGMENT_CLASSNAME} and replaces the content; other intents (deep links brought to the
 * front) go on to the kiosk fragment. While in front, the activity handles the action urls handed to the app's
 * {@link ActionUrlDelegate}.
 */
public class PurpleKioskActivity extends PurpleAppMenuBaseActivity implements KioskActivity, ActionUrlHandler2 {

    private static final Logger LOG = LoggerFactory.getLogger(PurpleKioskActivity.class);

    public static final String EXTRA_TARGET_FRAGMENT_CLASSNAME = "EXTRA_TARGET_FRAGMENT_CLASSNAME";

    public static final String EXTRA_TARGET_FRAGMENT_ARGS = "EXTRA_TARGET_FRAGMENT_ARGS";

    ActionUrlDelegate actionUrlDelegate;

    public static Intent createIntent(final Context context) {
        return new Intent(context, PurpleKioskActivity.class);
    }

    @Override
    protected void onComponentReady(final PurpleActivityComponent component) {
        component.kioskComponentBuilder().build().inject(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_kiosk);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (savedInstanceState == null) {
            showFragment(createContentFragment(getIntent()));
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(EXTRA_TARGET_FRAGMENT_CLASSNAME)) {
            replaceFragment(createContentFragment(intent), true);
            return;
        }
        final Fragment content = getSupportFragmentManager().findFragmentById(AppResources.ViewIds.container);
        if (content instanceof KioskFragment) {
            ((KioskFragment) content).dispatchIntent(intent);
        }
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
     * @return the fragment the intent names, else the kiosk module's fragment with the intent's extras
     */
    Fragment createContentFragment(final Intent intent) {
        final String className = intent.getStringExtra(EXTRA_TARGET_FRAGMENT_CLASSNAME);
        if (className != null) {
            return Fragment.instantiate(this, className, intent.getBundleExtra(EXTRA_TARGET_FRAGMENT_ARGS));
        }
        final Class<? extends KioskFragment> kioskFragmentClass = kioskManager.getKioskActivityClass();
        LOG.debug("kiosk fragment: {}", kioskFragmentClass);
        return Fragment.instantiate(this, kioskFragmentClass.getName(), KioskFragment.getExtrasBundle(intent));
    }

    @Override
    public KioskApplication getKioskApplication() {
        return kioskManager;
    }

    @Override
    public Single<Boolean> handleUrl(final String url) {
        return Single.fromCallable(() -> actionUrlManager.handleActionUrl(url));
    }

    @Override
    public void performUrlAction(final String actionUrl) {
        if (!actionUrlManager.handleActionUrl(actionUrl)) {
            LOG.warn("Action url not handled: {}", actionUrl);
        }
    }

    // ToolbarHost

    @Override
    public android.support.v7.widget.Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void refreshToolbar() {
        supportInvalidateOptionsMenu();
    }

    @Override
    public void setToolbarState(final boolean titleEnabled, final boolean showTitle) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(titleEnabled && showTitle);
        }
    }

    @Override
    public void showPageWithOptions(final String title, final boolean hasPageTypeTransitionChanged,
            final boolean showBackButton, final boolean showToolbar, final boolean enableSlideTransition,
            final boolean mustGoBehind, final NavigationOptions navigationOptions) {
        setSubtitle(title);
        setBackButtonVisible(showBackButton);
        if (showToolbar) {
            showActionBar();
        } else {
            hideActionBar();
        }
    }

    @Override
    public void showActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public void hideActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void setBackButtonVisible(final boolean visible) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(visible);
        }
    }

    @Override
    public void setContentFragment(final Fragment fragment) {
        replaceFragment(fragment, true);
    }

    @Override
    public void setProgressVisible(final boolean show) {
        final View progress = findViewById(AppResources.ViewIds.progress_kiosk);
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void openSection(final List<String> contentIds, final String selectedId, final Bundle args,
            final TransitionType transitionType) {
        // the kiosk opens issues and articles (KioskApplication.openContents) in the reader
        ActivityUtils.startActivityWithTransition(this,
                PurplePresenterActivity.createIntent(this, contentIds, selectedId, args, transitionType), transitionType);
    }

    @Override
    public void applyActionBarSettings(final Bookmark bookmark) {
        setSubtitle(bookmark == null ? null : bookmark.getTitle());
    }

    @Override
    public void clearActionBar() {
        setSubtitle(null);
        showActionBar();
    }
}
