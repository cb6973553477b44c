package com.raltalor.purple.android.app.purple;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.raltalor.purple.android.app.AppNavigator;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.rating.RatingDialogFragment;
import com.raltalor.purple.android.app.purple.rating.RatingManager;

/**
 * The base of the activities with the app's menu (the kiosk and the reader): besides the base activity's members it
 * holds the app's menu, the rate-the-app rules and the navigator: it asks for a rating when the rules say it is time
 * ({@link RatingManager#shouldShowDialog()}) and offers sharing the app in its toolbar while the configuration
 * allows it.
 */
public abstract class PurpleAppMenuBaseActivity extends PurpleBaseActivity {

    protected MenuManager menuManager;

    protected RatingManager ratingManager;

    protected AppNavigator navigator;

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
        if (item.getItemId() == AppResources.ViewIds.action_share_app) {
            final Intent shareIntent = navigator.createShareIntent();
            if (shareIntent != null) {
                startActivity(shareIntent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
