/*
 * Runs as an action that logs the held packages at debug level through PackageStore's shared
 * logger.
 */
package com.raltalor.purple.android.content.manager;

import io.reactivex.functions.Action;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final
class SaveLogger implements Action
{
    final StoragePathPackages packages;

    @Override public final void run()
    {
        // The local class captures the outer instance, so the message text is built from the
        // packages only when invoke is called, not when run hands it to the logger.
        final
        class SavedLogger extends Lambda implements Function0
        {
            @Override public Object invoke()
            {
                return this.getMessage();
            }

            public final String getMessage() {
                return "Saved " + String.valueOf(SaveLogger.this.packages);
            }

            SavedLogger() {
                super(0);
            }
        }

        PackageStore.Companion.getLogger().debug(new SavedLogger());
    }

    SaveLogger(StoragePathPackages packages) {
        this.packages = packages;
    }
}
