/*
 * Receives an intent carrying a URI, normalizes and tracks it, and forwards it either to the
 * running kiosk activity or to a fresh task started at the launch activity, then finishes itself.
 * Whether the app counts as running is read from the base activity of the app's top task.
 */
package com.raltalor.purple.android.app.purple;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.ui.UriUtils;
import com.raltalor.purple.android.commons.uri.PkappSchemeNormalizer;
import com.raltalor.purple.android.kiosk.KioskApplication;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes the uri of the incoming intent either to the activity of the running kiosk
 * or, if the app is not running yet, to the launch activity.
 */

public class RoutingActivity extends FragmentActivity implements FragmentComponent{

    private static final Logger LOG = LoggerFactory.getLogger(RoutingActivity.class);

    /**
     * Set by component.inject when the application provides the component; it stays null
     * otherwise, which onCreate checks for.
     */
    TrackingManager tracker;

    /**
     * Also set by injection, but used without a null check when the app is already running.
     */
    KioskApplication kioskManager;

    private PurpleActivityComponent component;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Injection happens before super.onCreate so the fields are ready for the routing below.
        initComponent();
        super.onCreate(savedInstanceState);

        final Uri data = getIntent().getData();
        if (data == null) {
            LOG.warn("No uri in intent found");
            finish();
            return;
        }

        Uri uri = UriUtils.normalizeScheme(data);
        if (tracker != null) {
            // The original URI is tracked, before either normalization is applied.
            tracker.trackUri(data);
        }
        // Second normalization on top of the scheme normalization from UriUtils; its result is
        // what both routes receive.
        uri = Uri.parse(PkappSchemeNormalizer.normalize(uri.toString()));

        final boolean appAlreadyRunning = isAppAlreadyRunning();
        LOG.debug("RoutingActivity -> onCreate -> appAlreadyRunning: {}", appAlreadyRunning);

        // On KitKat and below the activity finishes before starting the target; from Lollipop on,
        // it finishes after.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            finish();
        }

        if (appAlreadyRunning) {
            // bring the running kiosk activity to the front
            final Intent routeIntent = new Intent();
            routeIntent.setClass(this, kioskManager.getActivityClass());
            routeIntent.setData(uri);
            // SINGLE_TOP with REORDER_TO_FRONT brings an existing kiosk activity forward instead
            // of stacking a new one, so it can receive the URI as a new intent.
            routeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            routeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(routeIntent);
        } else {
            final Intent routeIntent = new Intent();
            routeIntent.setClass(this, getLaunchActivityClass());
            routeIntent.setData(uri);
            // CLEAR_TASK takes effect only together with NEW_TASK; combined, they replace the task
            // with one rooted at the launch activity.
            routeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            routeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(routeIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finish();
        }
    }

    /**
     * Hook for subclasses to choose a different launch activity.
     */
    protected Class<? extends PurpleBaseActivity> getLaunchActivityClass() {
        return SplashActivity.class;
    }

    /**
     * The app counts as running unless its top task was started by RoutingActivity itself.
     * Example: a link opened while the app is closed creates a task whose base is RoutingActivity,
     * so this returns false and the splash path is taken; a task started from the launcher has a
     * different base and returns true. No task at all also returns false.
     */
    private boolean isAppAlreadyRunning() {

        String topActivityClassName;

        // Guava's checkNotNull throws a NullPointerException if the service is unavailable.
        final ActivityManager activityManager = com.google.common.base.Preconditions.checkNotNull((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getAppTasks covers only this app's own tasks, and only the first entry is examined.
            final List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
            if (appTasks == null || appTasks.isEmpty()) {
                return false;
            }

            topActivityClassName = appTasks.get(0).getTaskInfo().baseActivity.getClassName();
        } else {
            //noinspection deprecation
            final List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
            if (runningTasks.isEmpty()) {
                return false;
            }

            //noinspection deprecation
            topActivityClassName = runningTasks.get(0).baseActivity.getClassName();
        }
        return !RoutingActivity.class.getName().equalsIgnoreCase(topActivityClassName);
    }

    private void initComponent() {
        final Application application = getApplication();
        // Without this interface the component stays null, so both injected fields and
        // getFragmentInjector() stay null.
        if (application instanceof ActivityComponent) {
            component = ((ActivityComponent) application).getApplicationComponent()
                    .activityComponentBuilder()
                    .activity(this)
                    .build();
            component.inject(this);
        }
    }

    @Override
    public PurpleActivityComponent getFragmentInjector() {
        return component;
    }

}
