/*
 * Startup step that, for debuggable apps on KitKat and later, turns on WebView remote debugging on
 * the main thread and then completes the callback. An exception from the action fails it.
 */
package com.raltalor.purple.android.app.purple;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.StrictMode;
import android.webkit.WebView;

import com.raltalor.purple.android.app.purple.initialization.InitializationTask;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class WebViewDebugInitialization extends InitializationTask {

    private final Application application;

    public WebViewDebugInitialization(final Application application) {
        this.application = application;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void run(final InitializationCallback callback) {
        // subscribeOn the main thread runs the action there, so the WebView call is made on the
        // main thread.
        Completable
                .fromAction(this::enableWebViewDebugging)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::complete, callback::fail);
    }

    private void enableWebViewDebugging() throws Exception {
        // Reads the debuggable bit from the application info flags; apps without it skip
        // everything below.
        final boolean isDebuggable = (0 != (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isDebuggable) {
                // Runs the WebView call under an empty VM policy so no VM policy check applies to
                // it, then puts the app's policy back.
                StrictMode.VmPolicy currentPolicy = StrictMode.getVmPolicy();
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                WebView.setWebContentsDebuggingEnabled(true);
                StrictMode.setVmPolicy(currentPolicy);
            }
        }
    }

}
