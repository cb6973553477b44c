package com.raltalor.purple.android.app.buzz;

import android.app.Application;

import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The buzz adapter of an app built without the buzz module: there is no overlay to show or hide, the calls are only
 * logged.
 */
public final class NoOpAppTracker implements BuzzManagerAdapter {

    public static final NoOpAppTracker instance = new NoOpAppTracker();

    private static final Logger LOG = LoggerFactory.getLogger(NoOpAppTracker.class);

    private NoOpAppTracker() {
    }

    @Override
    public void init(Application application, AppLifecycleService appLifecycleService) {
        LOG.debug("init: the app has no buzz module");
    }

    @Override
    public void showBuzz() {
        LOG.debug("showBuzz: the app has no buzz module");
    }

    @Override
    public void hideBuzz() {
        LOG.debug("hideBuzz: the app has no buzz module");
    }
}
