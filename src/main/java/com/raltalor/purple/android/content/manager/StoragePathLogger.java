/*
 * Wraps one storage path as a zero-argument function returning a log line that names the path
 * after the initStoragePaths label; a null path prints as null.
 */
package com.raltalor.purple.android.content.manager;

import com.raltalor.purple.android.content.StoragePath;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final
class StoragePathLogger extends Lambda implements Function0
{
    final StoragePath path;

    @Override public Object invoke()
    {
        return this.getMessage();
    }

    public final String getMessage() {
        return "initStoragePaths -> " + String.valueOf(path);
    }

    StoragePathLogger(StoragePath path) {
        super(0);
        this.path = path;
    }
}
