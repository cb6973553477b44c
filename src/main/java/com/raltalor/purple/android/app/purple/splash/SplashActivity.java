/*
 * Splash screen that gates entry to the kiosk. On each start it checks the platform and the
 * preview/debug flags, then drives AppInitializationManager. After that it follows app status
 * responses until an OK response launches the kiosk activity. Initialization errors arrive in
 * logStatusError, which turns them into one of four outcomes: a forced-update dialog, an
 * access-denied dialog, a permission request with an optional rationale, or a generic status
 * dialog. Dialog results return through onDialogResult, which resumes initialization or requests a
 * permission. Subscriptions and the manager listener live only between onStart and onStop, and the
 * splash start time and pending permission error are kept across recreation.
 */
package com.raltalor.purple.android.app.purple.splash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.raltalor.purple.android.app.errors.ContextualException;
import com.raltalor.purple.android.app.purple.AppStatusInitialization;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.app.purple.initialization.AppInitializationManager;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.status.AccessDeniedDialog;
import com.raltalor.purple.android.app.purple.status.AppStatusDialog;
import com.raltalor.purple.android.app.purple.status.AppStatusResponse;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;
import com.raltalor.purple.android.commons.DialogResultListener;
import com.raltalor.purple.android.commons.ui.ActivityUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplashActivity extends PurpleBaseActivity implements AppInitializationManager.Listener, DialogResultListener {

    private static final Logger LOG4 = LoggerFactory.getLogger(SplashActivity.class);

    private static final String EXTRA_SPLASH_DISPLAY_TIME = "SPLASH_DISPLAY_TIME";
    private static final String EXTRA_PENDING_PERMISSION_EXCEPTION = "PENDING_PERMISSION_EXCEPTION";
    /**
     * Matched in onRequestPermissionsResult. Both permission request sites use this same code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Minimum time to display the splashscreen (in milliseconds).
     */
    private static final long SPLASH_DISPLAY_TIME = TimeUnit.SECONDS.toMillis(1);

    /**
     * SplashActivityInjector assigns this field directly from outside the class, so it must stay
     * at least package-visible.
     */
    AppInitializationManager initializationManager;
    /**
     * Wall-clock milliseconds when the splash began, measured against in postAfterMinimumDisplay.
     * It is saved in onSaveInstanceState so recreation does not restart the minimum display time.
     */
    private long splashStartTime;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * main looper.
     */
    private final Handler handler = new Handler();
    /**
     * The last permission error from initialization. onRequestPermissionsResult reads it when the
     * user denies the permission.
     */
    private ContextualException pendingPermissionException;
    /**
     * Holds the delayed retry and the status subscription. onStop clears it, so neither fires into
     * a stopped activity.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public static Intent newIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    @Override
    protected void onComponentReady(final PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Follows the logged case: when the activity is not its task's root, the splash is skipped
        // and the activity closes immediately.
        if (!isTaskRoot()) {
            LOG4.debug("App already running, skipping splash");
            finish();
            return;
        }

        if (resolveSkipLifecycle()) {
            return;
        }

        setContentView(AppResources.LayoutIds.activity_splash);

        // Restore the pending error so a permission result that arrives after recreation can still
        // check isRecoverable.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_PENDING_PERMISSION_EXCEPTION)) {
            pendingPermissionException = (ContextualException) savedInstanceState.getSerializable(EXTRA_PENDING_PERMISSION_EXCEPTION);
        }

        // If shouldSkipLifecycle reports true, the clock restarts now. Otherwise a saved start
        // time is restored, falling back to now when the key is absent.
        if (shouldSkipLifecycle(savedInstanceState)) {
            // remember splash start time
            splashStartTime = System.currentTimeMillis();
        } else if (savedInstanceState != null) {
            splashStartTime = savedInstanceState.getLong(EXTRA_SPLASH_DISPLAY_TIME, System.currentTimeMillis());
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_SPLASH_DISPLAY_TIME, splashStartTime);
        outState.putSerializable(EXTRA_PENDING_PERMISSION_EXCEPTION, pendingPermissionException);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On an incompatible platform, only the unsuitable-platform dialog appears; its OK button
        // finishes the activity.
        if (appConfig.isStoreCompatible()) {
            routeOnStart();
        } else {
            showUnsuitablePlatformDialog();
        }
    }

    @Override
    protected void onStop() {
        // Removing the listener stops initialization callbacks to a stopped activity. The next
        // onStart registers again through initializeApp.
        disposables.clear();
        initializationManager.removeListener(this);
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Exactly one permission is requested each time, so only the first grant result is
            // checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startInitialization();

            } else if (pendingPermissionException.isRecoverable()) {
                startInitialization();

            } else {
                // Denied and not recoverable: the splash closes instead of retrying.
                finish();
            }
        }
    }

    @Override
    public void onDialogResult(final DialogFragment dialog, final int resultCode) {
        if (dialog instanceof TestAppDialog) {
            // The test-app dialog's result code is not checked. Acknowledging it simply continues
            // into initialization.
            initializeApp();

        } else if (dialog instanceof RationaleDialog) {
            final RationaleDialog rationaleDialog = (RationaleDialog) dialog;
            // The exception's title carries the permission name passed to requestPermissions, the
            // same as in logStatusError.
            final String permission = rationaleDialog.getRationale().getTitle();
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);

        } else if (dialog instanceof AppStatusDialog || dialog instanceof AccessDeniedDialog) {
            if (resultCode == 1) {
                // Only result code 1 retries. The retry runs 500 ms later on the main thread and
                // is tracked so onStop can cancel it.
                disposables.add(io.reactivex.Completable.complete().delay(500L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(SplashActivity.this::startInitialization));
            }
        }
    }

    @Override
    public void onInitializationDone() {
        observeStatus();
    }

    @Override
    public void logStatusError(final Throwable throwable) {
        if (throwable instanceof AppStatusInitialization.AppStatusException) {
            AppStatusInitialization.AppStatusException statusException = (AppStatusInitialization.AppStatusException) throwable;
            // A status exception carries a full response and is routed exactly like a response
            // from the status stream.
            showUpdateRequiredDialog(statusException.getResponse());

        } else if (throwable instanceof ContextualException) {
            ContextualException contextualException = (ContextualException) throwable;
            pendingPermissionException = contextualException;

            final String permission = contextualException.getTitle();
            // If the system says a rationale should be shown, a non-cancelable RationaleDialog
            // appears first, and its OK performs the request. Otherwise the permission is
            // requested at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                final DialogFragment dialog = RationaleDialog.newInstance(contextualException);
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), RationaleDialog.TAG);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
            }

        } else {
            // Any other failure falls back to the generic status dialog with an unknown response,
            // whose code-1 result triggers a retry.
            checkAppStatus(AppStatusResponse.unknown(-1));
        }
    }

    /**
     * Protected, so a subclass can substitute a different launch target.
     */
    protected Intent getKioskIntent() {
        return PurpleKioskActivity.createIntent(this);
    }

    private void routeOnStart() {
        // A preview configuration is allowed straight through only on debug builds. Otherwise the
        // test-app dialog blocks initialization until its OK is tapped.
        if (appConfig.isPreview() && !getResources().getBoolean(AppResources.BoolResources.debug_build)) {
            showForbiddenDialog();
        } else {
            initializeApp();
        }
    }

    private void showUnsuitablePlatformDialog() {
        final DialogFragment dialog = UnsuitablePlatformDialog.newInstance(appConfig.getPlatform().toLowerCase(Locale.ROOT));
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), UnsuitablePlatformDialog.TAG);
    }

    private void showForbiddenDialog() {
        final FragmentManager manager = getSupportFragmentManager();
        // The tag lookup prevents a second copy when onStart runs again while the restored dialog
        // is still showing.
        Fragment dialogFragment = manager.findFragmentByTag(TestAppDialog.TAG);
        if (dialogFragment == null) {
            dialogFragment = TestAppDialog.newInstance();
            ((TestAppDialog) dialogFragment).setCancelable(false);
            ((TestAppDialog) dialogFragment).show(manager, TestAppDialog.TAG);
        }
    }

    private void initializeApp() {
        final AppInitializationManager.InitializationState state = initializationManager.getState();
        switch (state.getStatus()) {
            // Both states register the listener before start(), so completion is delivered to
            // onInitializationDone.
            case PENDING:
            case INITIALIZING:
                initializationManager.addListener(this);
                initializationManager.start();
                break;
            case DONE:
                // Already initialized: skip straight to observing status.
                onInitializationDone();
                break;
            case ERROR:
                // A stored error is re-handled exactly as if it had just been reported.
                logStatusError(state.getError());
                break;
            default:
                break;
        }
    }

    private void observeStatus() {
        // Every emission goes through showUpdateRequiredDialog until onStop clears the
        // subscription.
        disposables.add(appStatusChecker.observe().subscribe(this::showUpdateRequiredDialog));
    }

    private void showUpdateRequiredDialog(final AppStatusResponse response) {
        final FragmentManager manager;
        // Each dialog case checks its tag first, so repeated emissions do not stack copies.
        // OFFLINE, LOCALE_CHANGED and UNKNOWN show the retryable status dialog, and OK starts the
        // kiosk.
        switch (response.getResponseCode()) {
            case UPDATE_REQUIRED:
                manager = getSupportFragmentManager();
                if (manager.findFragmentByTag(ForceUpdateDialog.TAG) == null) {
                    final ForceUpdateDialog dialog = ForceUpdateDialog.newInstance(response.getMessage());
                    dialog.setCancelable(false);
                    dialog.show(getSupportFragmentManager(), ForceUpdateDialog.TAG);
                }
                break;
            case FORBIDDEN:
                manager = getSupportFragmentManager();
                if (manager.findFragmentByTag(AccessDeniedDialog.TAG) == null) {
                    final AccessDeniedDialog dialog = AccessDeniedDialog.newInstance();
                    dialog.setCancelable(false);
                    dialog.show(getSupportFragmentManager(), AccessDeniedDialog.TAG);
                }
                break;
            case OFFLINE:
            case LOCALE_CHANGED:
            case UNKNOWN:
                checkAppStatus(response);
                break;
            case OK:
                startKiosk();
                break;
            default:
                break;
        }
    }

    private void checkAppStatus(final AppStatusResponse response) {
        final FragmentManager manager = getSupportFragmentManager();
        // One status dialog at a time; a response arriving while it is shown is dropped.
        if (manager.findFragmentByTag(AppStatusDialog.TAG) == null) {
            final DialogFragment dialog = AppStatusDialog.newInstance(response);
            dialog.setCancelable(false);
            dialog.show(manager, AppStatusDialog.TAG);
        }
    }

    private void startInitialization() {
        // The listener is added before retry so the outcome of this attempt reaches this activity.
        initializationManager.addListener(this);
        initializationManager.retry();
    }

    private void startKiosk() {
        LOG4.debug("startKiosk");
        // Launching is delayed until the splash has been visible for at least SPLASH_DISPLAY_TIME.
        postAfterMinimumDisplay(this::launchKiosk);
    }

    private void launchKiosk() {
        // The posted runnable can run up to a second later, when the activity may already be
        // finishing.
        if (!isFinishing()) {
            final Intent kioskIntent = getKioskIntent();
            final Intent intent = getIntent();
            if (intent != null) {
                // Whatever data URI and extras started the splash are forwarded so they reach the
                // kiosk.
                kioskIntent.setData(intent.getData());
                kioskIntent.putExtras(intent);
            }
            ActivityUtils.startActivityWithFade(this, kioskIntent);
            // Finishing removes the splash from the back stack after the kiosk starts.
            finish();
        }
    }

    private void postAfterMinimumDisplay(final Runnable runnable) {
        final long currentTime = System.currentTimeMillis();
        final long splashDisplayTime = currentTime - splashStartTime;
        // With a 1000 ms minimum, a splash shown for 300 ms waits 700 ms more; one shown for 1500
        // ms gets delay 0.
        final long delay = splashDisplayTime < SPLASH_DISPLAY_TIME ? SPLASH_DISPLAY_TIME - splashDisplayTime : 0L;
        handler.postDelayed(runnable, delay);
    }
}
