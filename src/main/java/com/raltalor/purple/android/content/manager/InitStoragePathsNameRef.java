/*
 * Supplies a fixed name string as a zero-argument function through one shared instance, so the
 * name can be passed wherever a Function0 is expected.
 */
package com.raltalor.purple.android.content.manager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class InitStoragePathsNameRef extends Lambda implements Function0
{
    public static final InitStoragePathsNameRef INSTANCE = new InitStoragePathsNameRef();

    @Override public Object invoke()
    {
        return this.getName();
    }

    InitStoragePathsNameRef() {
        super(0);
    }

    public final String getName() {
        return "initStoragePaths";
    }
}
