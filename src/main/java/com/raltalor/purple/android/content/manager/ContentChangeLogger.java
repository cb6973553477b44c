/*
 * Wraps one storage change as a zero-argument function that returns a log line, prefixing the
 * change's string form with a label; a null change prints as null.
 */
package com.raltalor.purple.android.content.manager;

import com.raltalor.purple.android.content.StorageManager.StorageChange;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final
class ContentChangeLogger extends Lambda implements Function0
{
    final StorageChange event;

    @Override public Object invoke()
    {
        return this.getMessage();
    }

    public final String getMessage() {
        return "Change: " + String.valueOf(event);
    }

    ContentChangeLogger(StorageChange event) {
        super(0);
        this.event = event;
    }
}
