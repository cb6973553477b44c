package com.raltalor.purple.android.app.ads.buzz;

import android.app.Application;

import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;

import io.reactivex.disposables.Disposable;

/**
 * Stand-in for the maker's "buzz" in-app messaging overlay module (com.raltalor.purple.android.app.ads.buzz, not
 * available): it keeps whether a kiosk screen asked for the overlay and whether the app is in the foreground, and
 * reports the overlay as visible only when both hold. It has no messages to show and never reaches a server.
 */
public final class BuzzManager {

    public static final BuzzManager INSTANCE = new BuzzManager();

    private Application application;

    private Disposable lifecycle;

    private boolean requested;

    private boolean foreground = true;

    private BuzzManager() {
    }

    public synchronized void init(Application application, AppLifecycleService appLifecycleService) {
        this.application = application;
        if (lifecycle != null) {
            lifecycle.dispose();
        }
        lifecycle = appLifecycleService.getLifecycleEvents().subscribe(event -> {
            synchronized (BuzzManager.this) {
                if (event instanceof AppLifecycleEvent.Resumed) {
                    foreground = true;
                } else if (event instanceof AppLifecycleEvent.Paused) {
                    foreground = false;
                }
            }
        });
    }

    public synchronized void showBuzz() {
        requested = true;
    }

    public synchronized void hideBuzz() {
        requested = false;
    }

    /** Whether the overlay would be on screen now. */
    public synchronized boolean isBuzzVisible() {
        return application != null && requested && foreground;
    }
}
