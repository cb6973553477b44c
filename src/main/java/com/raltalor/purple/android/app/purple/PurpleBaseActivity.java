/*
 * Common base for the app's AppCompat activities. It builds the per-activity dependency component
 * before super.onCreate and hands it to subclasses, keeps a presenter registry alive across
 * configuration changes, re-checks the app status whenever the activity restarts, and routes back
 * presses through nested fragment back stacks. Presenter ids come from a counter that survives
 * configuration changes in the non-configuration instance and process death in the saved bundle;
 * the presenters themselves survive only configuration changes. Fragment navigation, toolbar
 * titles and the configured screen orientation are handled here too, with a skip-lifecycle flag
 * derived from the orientation check and kept in the saved state.
 */
package com.raltalor.purple.android.app.purple;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.config.ScreenOrientation;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.status.AccessDeniedDialog;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.AppStatusResponse;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.util.ColorUtils2;
import com.raltalor.purple.android.commons.g.Presenter;
import com.raltalor.purple.android.commons.g.PresenterRegistry;
import com.raltalor.purple.android.commons.ui.ContextExtensionsKt;
import com.raltalor.purple.android.commons.ui.MiscUtils;
import com.raltalor.purple.android.kiosk.KioskApplication;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The base activity for activities in this app.
 */
public abstract class PurpleBaseActivity extends AppCompatActivity implements FragmentComponent, PresenterRegistry {

    private static final Logger LOG = LoggerFactory.getLogger(PurpleBaseActivity.class);

    // presenter state that is retained across configuration changes
    private static class PresenterState {
        /**
         * Next id to hand out; it is atomic so nextIndex() stays unique even if called from
         * several threads.
         */
        AtomicLong nextPresenterId;
        /**
         * Presenters keyed by id. This map is carried over only in the non-configuration instance,
         * so after process death it starts empty even though the id counter is restored.
         */
        LongSparseArray<Presenter<?>> presenters = new LongSparseArray<>();

        PresenterState(long nextPresenterId) {
            this.nextPresenterId = new AtomicLong(nextPresenterId);
        }
    }

    /**
     * Assigned at the start of onCreate. nextIndex, getPresenter, putPresenter and
     * onSaveInstanceState dereference it, so they must not run before onCreate.
     */
    private PresenterState retainedState;

    protected TrackingManager tracker;

    protected ActionUrlManager actionUrlManager;

    /**
     * Read without null checks in handleAppStatus and applyScreenOrientation, so it has to be
     * assigned before either of those runs.
     */
    protected AppConfig appConfig;

    /**
     * Dereferenced without a null check in onActivityResult, so it must be set before any activity
     * result is delivered.
     */
    protected KioskApplication kioskManager;

    /**
     * Used by onRestart to query the status, so it has to be non-null by the time the activity
     * first restarts.
     */
    protected AppStatusManager appStatusChecker;

    /**
     * Refreshed through update(false) when the status check returns neither FORBIDDEN nor
     * UPDATE_REQUIRED.
     */
    protected ResourceManager appStatusStore;

    // set by resolveSkipLifecycle() and saved with the instance state
    protected boolean skipLifecycle;

    /**
     * Called from initComponent during onCreate and before super.onCreate, so implementations run
     * before the content view is set and before any restored fragments are created.
     */
    protected abstract void onComponentReady(final PurpleActivityComponent component);

    /**
     * Per-activity component built in initComponent. It is null until then, and
     * getFragmentInjector returns that null before onCreate.
     */
    private PurpleActivityComponent component;

    /**
     * Found by onContentChanged. It stays null in layouts without an R.id.toolbar view, and every
     * user checks for that.
     */
    protected Toolbar toolbar;

    @Override
    protected void attachBaseContext(final Context newBase) {
        // Wrapping the base context here routes layout inflation for the whole activity through
        // the Calligraphy context wrapper.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        MiscUtils.enableStrictMode(this);
        // presenters are kept across configuration changes via the non-configuration instance
        retainedState = (PresenterState) getLastCustomNonConfigurationInstance();
        // No retained state means a fresh start or a restart after process death. The saved
        // counter lets ids continue: a saved value of 3 makes the next nextIndex() return 3
        // instead of 0. getLong yields 0 if the key is absent.
        if (retainedState == null) {
            final long initialId;
            if (savedInstanceState == null) {
                initialId = 0;
            } else {
                initialId = savedInstanceState.getLong("next-presenter-id");
            }
            retainedState = new PresenterState(initialId);
        }
        // The component must exist before super.onCreate, so anything created during that call,
        // such as restored fragments, can already reach it through getFragmentInjector().
        initComponent();
        super.onCreate(savedInstanceState);
        // Registers the window with the debug ViewServer; onResume marks it focused and onDestroy
        // removes it again.
        com.android.debug.hv.ViewServer.get((Context) this).addWindow(this);

        // Forced to full opacity because a TaskDescription colour must be opaque.
        final int backgroundColor = ColorUtils2.withOpacity(ContextCompat.getColor(this, R.color.app_actionbar_background_color), 1f);
        // setTaskDescription exists only from Lollipop on; it sets the label, icon and colour
        // shown for this task in the recents screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final String appName = getString(R.string.app_name);
            final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            setTaskDescription(new android.app.ActivityManager.TaskDescription(appName, icon, backgroundColor));
        }

        // Only a log warning. With this developer option enabled every activity is destroyed when
        // left, so onRestart is never reached and activities are recreated from scratch.
        if (ContextExtensionsKt.isFinishActivitiesOptionEnabled(this)) {
            LOG.warn(
                    "######################### WARNING ##########################\n" +
                            "# Developer Option ALWAYS_FINISH_ACTIVITIES is enabled     #\n" +
                            "############################################################"
            );
        }
    }

    /**
     * Looks up the toolbar once the content view has been set.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after every setContentView, so the toolbar reference always matches the current
        // layout.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            ignore(toolbar);
            // Gives the toolbar a fixed transition name so activity transitions can match it by
            // that name across screens.
            ViewCompat.setTransitionName(toolbar, "android:toolbar");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // re-check the app status when coming back, except on the splash screen
        if (!getClass().equals(SplashActivity.class)) {
            LOG.debug("check app status");
            // handleAppStatus runs on the io thread the status is fetched on, which is why its
            // dialog branches switch to the main thread themselves. Errors are only logged, and
            // emitted items are dropped through ignore.
            appStatusChecker.checkStatus()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(this::handleAppStatus)
                    .subscribe(PurpleBaseActivity::ignore, (t) -> {
                        LOG.warn("Could not check app status: {}", t.getMessage(), t);
                    });
        }
    }

    private io.reactivex.ObservableSource<?> handleAppStatus(final AppStatusResponse response) throws Exception {
        LOG.debug("app status result: {}", response);
        // A null response code would throw here and end up in the error consumer in onRestart.
        switch (response.getResponseCode()) {
            case FORBIDDEN:
                LOG.debug("app status result -> forbidden");
                // Observable.empty() completes straight away. observeOn moves that completion to
                // the main thread, where doOnComplete shows the non-cancelable dialog without any
                // item being emitted.
                return io.reactivex.Observable.empty().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(() -> {
                    LOG.debug("app status result -> forbidden -> show dialog");
                    AccessDeniedDialog dialog = new AccessDeniedDialog();
                    dialog.setCancelable(false);
                    dialog.show(getSupportFragmentManager(), AccessDeniedDialog.TAG);
                });
            case UPDATE_REQUIRED:
                LOG.debug("app status result -> update required");
                return io.reactivex.Observable.empty().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(() -> {
                    LOG.debug("app status result -> update required -> show dialog");
                    // The message from the response is passed into the dialog.
                    ForceUpdateDialog dialog = ForceUpdateDialog.newInstance(response.getMessage());
                    dialog.setCancelable(false);
                    dialog.show(getSupportFragmentManager(), ForceUpdateDialog.TAG);
                });
            default:
                // Any other code is handled as a success: the config from the response replaces
                // the app config, and the returned update(false) source becomes the continuation
                // subscribed in onRestart.
                appConfig.setConfig(response.getConfig());
                return appStatusStore.update(false);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Calling super first lets the framework deliver the result to fragments; then the same
        // request code, result code and intent go to the kiosk manager.
        super.onActivityResult(requestCode, resultCode, data);
        // Let kiosk manager know
        kioskManager.onResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.android.debug.hv.ViewServer.get((Context) this).setFocusedWindow(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button reuses the back logic, so it pops nested fragment back
            // stacks before leaving the activity.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward the result to all fragments of the support fragment manager
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Only top-level fragments are reached here; their child fragments are not visited. Null
        // entries, which getFragments can contain, are skipped.
        for (final Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling, usually finishing the activity, runs only when no fragment
        // back stack anywhere in the visible tree could be popped.
        if (handleBackPress(getSupportFragmentManager())) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Depth-first search. The given manager's own back stack wins; otherwise each visible
     * fragment's child manager is tried in list order, and the first one that pops ends the
     * search. Example: with an empty activity stack and a visible fragment whose child manager
     * holds one entry, that child entry is popped and true is returned. The options menu is
     * invalidated on every path because a pop can change which fragments contribute menu items.
     */
    private boolean handleBackPress(final FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                supportInvalidateOptionsMenu();
                return true;
            }

            final List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for (final Fragment fragment : fragments) {
                    //Check if the fragment and its subcontainers wants to handle the back press
                    if (fragment != null && fragment.isVisible() && handleBackPress(fragment.getChildFragmentManager())) {
                        supportInvalidateOptionsMenu();
                        return true;
                    }
                }
            }

        }
        supportInvalidateOptionsMenu();
        return false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the presenter state to the next instance after a configuration change; onCreate
        // picks it up with getLastCustomNonConfigurationInstance.
        return retainedState;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back by onCreate and shouldSkipLifecycle, so they must stay in step.
        // Only the counter is saved, not the presenters.
        outState.putLong("next-presenter-id", retainedState.nextPresenterId.get());
        outState.putBoolean("SKIP_LIFECYCLE", skipLifecycle);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // re-apply the action bar height for the new configuration
        if (toolbar != null) {

            // This runs only for configuration changes the activity handles itself, where the
            // layout is not re-inflated, so the toolbar height is re-read from the theme's
            // actionBarSize, which can differ between orientations.
            final TypedValue tv = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            final ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            params.height = (int) tv.getDimension(getResources().getDisplayMetrics());
            toolbar.setLayoutParams(params);
        }
    }

    @Override
    protected void onDestroy() {
        com.android.debug.hv.ViewServer.get((Context) this).removeWindow(this);
        super.onDestroy();
    }

    @Override
    public long nextIndex() {
        // Returns the current value and then increments it, giving 0 and then 1 on a fresh start.
        // The counter is never reset while the activity lives.
        return retainedState.nextPresenterId.getAndIncrement();
    }

    @Override
    public final <T extends Presenter<?>> T getPresenter(final long presenterId) {
        // Returns null when no presenter is stored under the id. That is always the case for ids
        // from before a process death, since only the counter is saved.
        try {
            //noinspection unchecked
            return (T) retainedState.presenters.get(presenterId);
        } catch (final ClassCastException cce) {
            throw new RuntimeException(cce);
        }
    }

    @Override
    public void putPresenter(final long presenterId, final Presenter<?> presenter) {
        // An existing entry with the same id is replaced.
        retainedState.presenters.put(presenterId, presenter);
    }

    @Override
    public PurpleActivityComponent getFragmentInjector() {
        return component;
    }

    public void showFragment(final Fragment fragment) {
        // Same as replaceFragment without the back stack, so back will not return to the previous
        // fragment.
        replaceFragment(fragment, false);
    }

    /**
     * Replaces the content of the container with the given fragment.
     *
     * @param fragment       Fragment to navigate to
     * @param addToBackStack Flag that determines if fragment is added to back stack and can be removed with "back" navigation.
     */
    public void replaceFragment(final Fragment fragment, final boolean addToBackStack) {
        // Requires a view with R.id.container in the current layout. The same fade is used for
        // enter, exit, pop-enter and pop-exit. commit() schedules the change asynchronously and,
        // as a plain commit, fails if called after the state has been saved.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        supportInvalidateOptionsMenu();
    }

    public void setSubtitle(final String subtitle) {
        // The activity title is always set, even when the toolbar or its custom title view is
        // absent. A null or empty subtitle hides the custom title view.
        setTitle(subtitle);

        if (toolbar != null) {
            final TextView titleTextView = (TextView) toolbar.findViewById(R.id.txt_actionbar_title);
            if (titleTextView != null) {
                titleTextView.setText(subtitle);
                final int visibility = TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE;
                titleTextView.setVisibility(visibility);
            }
        }
    }

    public void setActionBarTitle(final int titleStringResourceId) {
        setSubtitle(getString(titleStringResourceId));
    }

    protected void initComponent() {
        // The application is cast without a check, so it must implement ActivityComponent or a
        // ClassCastException is thrown. RoutingActivity guards the same cast with instanceof.
        component = ((ActivityComponent) getApplication()).getApplicationComponent()
                .activityComponentBuilder()
                .activity(this)
                .build();
        onComponentReady(component);
    }

    protected boolean resolveSkipLifecycle() {
        // The flag is only decided while no orientation has been requested yet; once
        // applyScreenOrientation has set one, later calls return the stored or restored flag.
        // Example: LANDSCAPE configured on a device held in portrait makes applyScreenOrientation
        // return false, so skipLifecycle becomes true.
        if (isOrientationUnset()) {
            skipLifecycle = applyScreenOrientation() ? false : true;
        }
        return skipLifecycle;
    }

    protected boolean applyScreenOrientation() {
        // A null orientation would throw in the switch below.
        final ScreenOrientation orientation = appConfig.getOrientation();

        boolean isDeviceInRequestedOrientation = true;
        final Configuration config = getResources().getConfiguration();
        // Default for any value other than LANDSCAPE or PORTRAIT: follow the user's setting and
        // treat the device as already in place.
        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;

        switch (orientation) {
            case LANDSCAPE:
                //noinspection ResourceType
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    isDeviceInRequestedOrientation = false;
                }
                break;
            case PORTRAIT:
                //noinspection ResourceType
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                if (config.orientation != Configuration.ORIENTATION_PORTRAIT) {
                    isDeviceInRequestedOrientation = false;
                }
                break;
        }
        // The orientation is requested in both cases. The result only says whether the device
        // already matched it, in which case the request does not turn the screen.
        if (isDeviceInRequestedOrientation) {
            setRequestedOrientation(requestedOrientation);
            return true;
        } else {
            setRequestedOrientation(requestedOrientation);
        }
        return false;
    }

    protected boolean isOrientationUnset() {
        // True only while nothing has been requested, either in the manifest or through
        // setRequestedOrientation.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }


    protected boolean shouldSkipLifecycle(final Bundle savedInstanceState) {
        // A fresh start without saved state always reports true; otherwise the flag saved in
        // onSaveInstanceState is used, defaulting to false.
        if (savedInstanceState == null) {
            return true;
        }
        return savedInstanceState.getBoolean("SKIP_LIFECYCLE", false);
    }

    /**
     * No-op target for method references and for values whose result is discarded.
     */
    private static void ignore(final Object o) {
    }

}
