/*
 * Runs kiosk startup as an initialization task. onInit runs first, then runCallback reports the
 * kiosk's load result through a LoadCallback that maps success to complete and errors to fail. A
 * ContextualException thrown synchronously by either call also fails the task.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.errors.ContextualException;
import com.raltalor.purple.android.app.purple.initialization.InitializationTask;
import com.raltalor.purple.android.kiosk.KioskApplication;

/**
 * Initializes the kiosk as part of the app initialization.
 */
public class KioskInitializer extends InitializationTask {

    private final KioskApplication kiosk;

    public KioskInitializer(KioskApplication kiosk) {
        this.kiosk = kiosk;
    }

    @Override
    protected void run(final InitializationCallback callback) {
        try {
            kiosk.onInit();

            kiosk.runCallback(new KioskApplication.LoadCallback() {

                @Override
                public void onSuccess() {
                    callback.complete();
                }

                @Override
                public void onError(Exception e) {
                    callback.fail(e);
                }
            });
        } catch (ContextualException e) {
            callback.fail(e);
        }
    }
}
