package com.raltalor.purple.android.app.purple;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.raltalor.purple.android.app.ActionUrlHandler2;
import com.raltalor.purple.android.app.AppMenuActivity;
import com.raltalor.purple.android.app.AppNavigator;
import com.raltalor.purple.android.app.NavigationOptions;
import com.raltalor.purple.android.app.ToolbarHost;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.rating.RatingDialogFragment;
import com.raltalor.purple.android.app.purple.rating.RatingManager;
import com.raltalor.purple.android.commons.ui.ActivityUtils;

import io.reactivex.Single;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base of the activities with the app's menu (the kiosk and the reader): besides the base activity's members it
 * holds the app's menu, the rate-the-app rules and the navigator: it asks for a rating when the rules say it is time
 * ({@link RatingManager#shouldShowDialog()}) and offers sharing the app in its toolbar while the configuration
 * allows it. A layout with a drawer ({@code drawer_layout}) holds the side menu (menu/AppMenuFragment) in it: the
 * toolbar's home button opens it on the root screens, where no back button is shown.
 */
public abstract class PurpleAppMenuBaseActivity extends PurpleBaseActivity implements ToolbarHost, ActionUrlHandler2,
        AppMenuActivity {

    private static final Logger LOG = LoggerFactory.getLogger(PurpleAppMenuBaseActivity.class);

    protected MenuManager menuManager;

    protected RatingManager ratingManager;

    protected AppNavigator navigator;

    private DrawerLayout appMenuDrawer;

    private ActionBarDrawerToggle appMenuToggle;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        appMenuDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (appMenuDrawer != null) {
            appMenuToggle = new ActionBarDrawerToggle(this, appMenuDrawer, R.string.app_menu_open, R.string.app_menu_close);
            appMenuDrawer.addDrawerListener(appMenuToggle);
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (appMenuToggle != null) {
            appMenuToggle.syncState();
        }
    }

    @Override
    public void hideAppMenu() {
        if (appMenuDrawer != null) {
            appMenuDrawer.closeDrawers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getSupportFragmentManager().findFragmentByTag(RatingDialogFragment.TAG) == null
                && ratingManager.shouldShowDialog()) {
            RatingDialogFragment.newInstance().show(getSupportFragmentManager(), RatingDialogFragment.TAG);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (navigator.isShareEnabled()) {
            getMenuInflater().inflate(AppResources.MenuRes.activity_app_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (appMenuToggle != null && appMenuToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == AppResources.ViewIds.action_share_app) {
            final Intent shareIntent = navigator.createShareIntent();
            if (shareIntent != null) {
                startActivity(shareIntent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ActionUrlHandler2 and ToolbarHost, shared by the kiosk and the reader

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
    public void setTitle2(final String title) {
        setSubtitle(title);
    }

    /** Opens the page of the url in the in-app browser, as {@link InAppBrowserActivity} does: the reader's and the promo's links. */
    @Override
    public void showPageWithOptions(final String url, final boolean allowOpenExternal, final boolean titleBar,
            final boolean appLogo, final boolean statusBar, final boolean controls, final NavigationOptions options) {
        if (url != null && !url.isEmpty()) {
            startActivity(InAppBrowserActivity.createIntent(this, url, null, titleBar, appLogo, statusBar, controls,
                    allowOpenExternal, options));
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
            // without a back button the home button toggles the side menu
            actionBar.setDisplayHomeAsUpEnabled(visible || appMenuToggle != null);
        }
        if (appMenuToggle != null) {
            appMenuToggle.setDrawerIndicatorEnabled(!visible);
        }
    }

    @Override
    public void setContentFragment(final Fragment fragment) {
        if (fragment instanceof DialogFragment) { // a prompt the kiosk opens (the auto-delete info) shows over the screen
            ((DialogFragment) fragment).show(getSupportFragmentManager(), fragment.getClass().getSimpleName());
        } else if (fragment != null) replaceFragment(fragment, true); // null: the screen shows no toolbar fragment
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
        // issues and articles open in the reader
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
