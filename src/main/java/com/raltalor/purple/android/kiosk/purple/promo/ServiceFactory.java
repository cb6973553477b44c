/*
 * Dagger factory that asks KioskPromoModule.providesScriptingEngine for the ScriptEngine on every
 * get(), through the static provide methods.
 */
package com.raltalor.purple.android.kiosk.purple.promo;

import com.raltalor.purple.scriptingengine.android.ScriptEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServiceFactory implements Factory {

    private final KioskPromoModule module;

    @Override
    public Object get() {
        return createService();
    }

    public ServiceFactory(final KioskPromoModule module) {
        this.module = module;
    }

    public ScriptEngine createService() {
        return provideService(module);
    }

    public static ScriptEngine provideService(final KioskPromoModule module) {
        return provideServiceChecked(module);
    }

    public static ScriptEngine provideServiceChecked(final KioskPromoModule module) {
        // A null from the module makes checkNotNull throw NullPointerException with this message,
        // so null is never returned.
        return Preconditions.checkNotNull(module.providesScriptingEngine(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
