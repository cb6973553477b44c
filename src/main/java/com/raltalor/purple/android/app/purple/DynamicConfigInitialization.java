/*
 * Startup step that waits for the first app status from AppStatusManager, copies its config into
 * AppConfig when the code is OK, and then completes. Unlike AppStatusInitialization, a non-OK
 * status still completes the step; only an error in the stream fails it.
 */
package com.raltalor.purple.android.app.purple;

import android.annotation.SuppressLint;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.initialization.InitializationTask;
import com.raltalor.purple.android.app.purple.status.AppGuardResponseCode;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.AppStatusResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicConfigInitialization extends InitializationTask {

    private static final Logger logger = LoggerFactory.getLogger(DynamicConfigInitialization.class);

    private final Provider<AppStatusManager> appGuardProvider;

    private final Provider<AppConfig> configProvider;

    public DynamicConfigInitialization(final Provider<AppStatusManager> appGuardProvider,
                                       final Provider<AppConfig> configProvider) {
        this.appGuardProvider = appGuardProvider;
        this.configProvider = configProvider;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void run(InitializationCallback callback) {
        AppStatusManager appStatusManager = appGuardProvider.get();
        // take(1) ends the subscription after the first status, so later status changes do not
        // reach this step.
        appStatusManager
                .observe()
                .take(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appStatusResponse -> onAppStatus(callback, appStatusResponse),
                        throwable -> onError(callback, throwable));
    }

    private void onAppStatus(InitializationCallback callback, AppStatusResponse response)
            throws Exception {
        // Any other code leaves the current config as it was.
        if (response.getResponseCode() == AppGuardResponseCode.OK) {
            configProvider.get().setConfig(response.getConfig());
        }
        // Reached for the one status taken, whatever its code.
        callback.complete();
    }

    private static void onError(InitializationCallback callback, Throwable throwable) throws Exception {
        logger.warn("Could not init dynamic app config: {}", throwable.getMessage(), throwable);
        // The throwable is passed on unwrapped, after logging.
        callback.fail(throwable);
    }

}
