/*
 * Startup step that initializes the device id through AppContext on an IO thread. The result comes
 * back on the main thread, where completion completes the callback and an error fails it.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.AppContext;
import com.raltalor.purple.android.app.purple.initialization.InitializationTask;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Provider;

public class RemoteConfigInitialization extends InitializationTask {

    private final Provider<AppContext> appProvider;

    public RemoteConfigInitialization(final Provider<AppContext> appProvider) {
        this.appProvider = appProvider;
    }

    @Override
    protected void run(final InitializationCallback callback) {
        appProvider
                .get()
                .initializeDeviceId()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::complete, throwable -> onError(callback, throwable));
    }

    /**
     * Wraps the error in a plain Exception, so the original is its cause.
     */
    private static void onError(final InitializationCallback callback, final Throwable throwable)
            throws Exception {
        callback.fail(new Exception(throwable));
    }

}
