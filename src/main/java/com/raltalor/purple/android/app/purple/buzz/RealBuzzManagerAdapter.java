/*
 * Forwards init, showBuzz and hideBuzz to the BuzzManager singleton, first logging each call at
 * debug level through the Companion's KLogging logger.
 */
package com.raltalor.purple.android.app.purple.buzz;

import android.app.Application;

import com.raltalor.purple.android.app.ads.buzz.BuzzManager;
import com.raltalor.purple.android.app.buzz.BuzzManagerAdapter;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;

import mu.KLogging;

public final class RealBuzzManagerAdapter implements BuzzManagerAdapter {

    public static final Companion companion;

    @Override
    public void init(Application application, AppLifecycleService appLifecycleService) {
        // The message is a lambda, so the string is only built when debug logging is enabled.
        companion.getLogger().debug(() -> "init -> " + application);
        BuzzManager.INSTANCE.init(application, (AppLifecycleService) appLifecycleService);
    }

    @Override
    public void showBuzz() {
        companion.getLogger().debug(() -> "showBuzz");
        BuzzManager.INSTANCE.showBuzz();
    }

    @Override
    public void hideBuzz() {
        companion.getLogger().debug(() -> "hideBuzz");
        BuzzManager.INSTANCE.hideBuzz();
    }

    public static final class Companion extends KLogging {
        private Companion() {
        }
    }

    static {
        // Runs during class initialization, so companion is set before any instance method can log
        // through it.
        companion = new Companion();
    }
}
