/*
 * Dagger factory that hands out a ScriptEngine: get and provide both go through
 * proxyProvideBaseConfig, which asks IssuePagerFragmentModule.createBaseConfig for a new
 * ScriptEngineImpl and throws if the result is null.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.scriptingengine.android.ScriptEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseConfigFactory implements Factory {
    /**
     * The factory holds no state, so create can return this single shared instance to every
     * caller.
     */
    private static final BaseConfigFactory INSTANCE = new BaseConfigFactory();

    @Override
    public Object get() {
        return provide();
    }

    public ScriptEngine provide() {
        return provideBaseConfig();
    }

    public static ScriptEngine proxyProvideBaseConfig() {
        return Preconditions.checkNotNull(IssuePagerFragmentModule.createBaseConfig(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static BaseConfigFactory create() {
        return INSTANCE;
    }

    public static ScriptEngine provideBaseConfig() {
        return proxyProvideBaseConfig();
    }
}
