/*
 * Factory for FragmentNavigator built from a KioskModule. Every request passes through
 * provideKioskHelperFromModule to provideKioskHelperValue, which calls the module and rejects a
 * null result with a NullPointerException.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class KioskModuleHelperFactory implements Factory {

    private final KioskModule module;

    @Override
    public Object get() {
        return provideKioskHelper();
    }

    public KioskModuleHelperFactory(KioskModule module) {
        this.module = module;
    }

    /**
     * Returns a new navigator on each call, because the module builds a new one every time.
     */
    public FragmentNavigator provideKioskHelper() {
        return provideKioskHelperFromModule(module);
    }

    public static FragmentNavigator provideKioskHelperFromModule(KioskModule module) {
        return provideKioskHelperValue(module);
    }

    public static KioskModuleHelperFactory create(KioskModule module) {
        return new KioskModuleHelperFactory(module);
    }

    public static FragmentNavigator provideKioskHelperValue(KioskModule instance) {
        return Preconditions.checkNotNull(instance.provideKioskHelper(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
