package com.raltalor.purple.android.app.purple.kiosk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.app.ActionUrlDelegate;
import com.raltalor.purple.android.app.ActionUrlHandler2;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppMenuBaseActivity;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.KioskActivity;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The kiosk screen: hosts the kiosk module's fragment ({@link KioskApplication#getKioskActivityClass()}) under the
 * app's toolbar. A fragment the kiosk opens from another activity ({@link KioskApplication#openFragment}) arrives
 * as {@link #EXTRA_TARGET_FRAGMENT_CLASSNAME} and replaces the content; other intents (deep links brought to the
 * front) go on to the kiosk fragment. The intent's deep link (RoutingActivity's, through the splash or brought to the
 * front) is performed as an action url once the kiosk is in front. While in front, the activity handles the action
 * urls handed to the app's {@link ActionUrlDelegate}.
 */
public class PurpleKioskActivity extends PurpleAppMenuBaseActivity implements KioskActivity, ActionUrlHandler2 {

    private static final Logger LOG = LoggerFactory.getLogger(PurpleKioskActivity.class);

    public static final String EXTRA_TARGET_FRAGMENT_CLASSNAME = "EXTRA_TARGET_FRAGMENT_CLASSNAME";

    public static final String EXTRA_TARGET_FRAGMENT_ARGS = "EXTRA_TARGET_FRAGMENT_ARGS";

    ActionUrlDelegate actionUrlDelegate;

    PersistentDataService persistentDataService;

    // the deep link the kiosk was started or brought to the front with, performed once the kiosk is in front
    private String pendingActionUrl;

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
            pendingActionUrl = getIntent().getDataString();
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the app's start: the HTML onboarding when enabled (AppConfig's isTrackingEnabled()), until it is closed for good
        if (savedInstanceState == null && appConfig.isTrackingEnabled()
                && !persistentDataService.restore(AppResources.StringResources.pref_app_onboarding_shown, false)) {
            performUrlAction("purple://app/onboarding/app_start/open");
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pendingActionUrl = intent.getDataString();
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
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a result for a screen the kiosk started (the issue preview's SHOW_PURCHASE_SCREEN) goes on to the kiosk fragment
        final Fragment content = getSupportFragmentManager().findFragmentById(AppResources.ViewIds.container);
        if (content instanceof KioskFragment) {
            content.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionUrlDelegate.setActionUrlHandler(this);
        if (pendingActionUrl != null) {
            final String actionUrl = pendingActionUrl;
            pendingActionUrl = null;
            performUrlAction(actionUrl);
        }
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
}
