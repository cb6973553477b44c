package com.raltalor.purple.android.app.purple;

import android.annotation.SuppressLint;

import com.raltalor.purple.android.app.purple.initialization.InitializationTask;
import com.raltalor.purple.android.app.purple.status.ResourceManager;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Brings the dynamic resources up to date at the start (after {@link DynamicConfigInitialization} has set the server's
 * config with its {@code resourcesUrl}), so that the menu, the categories, the feedback templates and the onboarding
 * page are there when the kiosk opens. The app starts also when they can't be had.
 */
public class DynamicResourcesInitialization extends InitializationTask {

    private static final Logger logger = LoggerFactory.getLogger(DynamicResourcesInitialization.class);

    private final Provider<ResourceManager> resourceManagerProvider;

    public DynamicResourcesInitialization(final Provider<ResourceManager> resourceManagerProvider) {
        this.resourceManagerProvider = resourceManagerProvider;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void run(final InitializationCallback callback) {
        resourceManagerProvider.get().update(false).subscribe(
                result -> logger.debug("dynamic resources: {}", result.isSuccess()),
                error -> {
                    logger.warn("Could not update the dynamic resources: {}", error.getMessage(), error);
                    callback.complete();
                },
                callback::complete);
    }
}
