/*
 * Runs the app status check as a startup step. The status is fetched on an IO thread and read on
 * the main thread, and its response code decides whether the step completes or fails. A failing
 * code travels inside AppStatusException, so whoever handles the failure can read the whole
 * response back.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.InitializationTask;
import com.raltalor.purple.android.app.purple.status.AppGuardResponseCode;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.AppStatusResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppStatusInitialization extends InitializationTask {

    private static final Logger logger = LoggerFactory.getLogger(AppStatusInitialization.class);

    /**
     * Resolved only when the step runs, so the manager is not created at construction time.
     */
    private final Provider<AppStatusManager> appStatusProvider;

    public AppStatusInitialization(final Provider<AppStatusManager> appStatusProvider) {
        this.appStatusProvider = appStatusProvider;
    }

    @Override
    protected void run(final InitializationCallback callback) {
        AppStatusManager appStatusManager = appStatusProvider.get();
        // subscribeOn moves the check off the main thread, and observeOn brings the result back so
        // the callback is invoked on the main thread.
        appStatusManager
                .checkStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> onAppStatusResponse(callback, response),
                        AppStatusInitialization::onError
                );
    }

    private static void onAppStatusResponse(final InitializationCallback callback,
                                            final AppStatusResponse response) throws Exception {
        logger.debug("onAppGuardResponse[response={}]", response);
        AppGuardResponseCode appGuardResponseCode = response.getResponseCode();
        // the statuses that the user retries (access denied, language changed too) end the start here, so that the
        // retry asks the backend again
        if (appGuardResponseCode == AppGuardResponseCode.OFFLINE
                || appGuardResponseCode == AppGuardResponseCode.UNKNOWN
                || appGuardResponseCode == AppGuardResponseCode.FORBIDDEN
                || appGuardResponseCode == AppGuardResponseCode.LOCALE_CHANGED) {
            callback.fail(new AppStatusException(response));
        } else {
            // Any other code, OK included, lets startup go on.
            callback.complete();
        }
    }

    /**
     * Only logs the error with its stack trace.
     */
    private static void onError(Throwable throwable) throws Exception {
        logger.warn("Could not check app status: {}", throwable.getMessage(), throwable);
    }

    /**
     * Carries the failing status response, and builds the message from the response's string form.
     */
    public static class AppStatusException extends Exception {

        private static final long serialVersionUID = -3963230552087059565L;

        private final AppStatusResponse response;

        AppStatusException(AppStatusResponse response) {
            super("Response " + response);
            this.response = response;
        }

        public AppStatusResponse getResponse() {
            return this.response;
        }

    }

}
