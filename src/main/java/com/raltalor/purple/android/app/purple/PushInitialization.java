/*
 * Startup step that registers a fixed PushNotificationHandler with the PushManager and completes
 * straight away on the calling thread.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.InitializationTask;
import com.raltalor.purple.android.app.purple.push.PushNotificationHandler;
import com.raltalor.purple.android.app.push.PushManager;

import javax.inject.Provider;

public class PushInitialization extends InitializationTask {

    private final Provider<PushManager> pushManagerProvider;

    /**
     * Supplied at construction, so the same handler is registered each time the step runs.
     */
    private final PushNotificationHandler pushListener;

    public PushInitialization(final Provider<PushManager> pushManagerProvider,
                              final PushNotificationHandler pushListener) {
        this.pushManagerProvider = pushManagerProvider;
        this.pushListener = pushListener;
    }

    @Override
    protected void run(InitializationCallback callback) {
        PushManager pushManager = pushManagerProvider.get();
        pushManager.registerPushListener(pushListener);
        // Completes right after registration; nothing waits for push delivery to be set up.
        callback.complete();
    }

}
