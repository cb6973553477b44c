/*
 * Builds SharedPreferences for injection. It takes a Context from the provider and passes it to
 * CommonsModule.provideSharedPreferences. get(), provideSharedPreferences() and the static
 * provider overload all end in provideSharedPreferencesFromContext, which can also be called
 * directly with a Context. The factory keeps no result, so every get() runs the whole chain again.
 */
package com.raltalor.purple.android.commons;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
    private final javax.inject.Provider<Context> contextProvider;

    @Override
    public SharedPreferences get() {
        return provideSharedPreferences();
    }

    public SharedPreferencesFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public SharedPreferences provideSharedPreferences() {
        return provideSharedPreferencesFromProvider(this.contextProvider);
    }

    public static SharedPreferences provideSharedPreferencesFromProvider(javax.inject.Provider<Context> contextProvider) {
        return provideSharedPreferencesFromContext(contextProvider.get());
    }

    public static SharedPreferencesFactory create(javax.inject.Provider<Context> contextProvider) {
        return new SharedPreferencesFactory(contextProvider);
    }

    public static SharedPreferences provideSharedPreferencesFromContext(Context context) {
        // checkNotNull turns a null from CommonsModule into a NullPointerException carrying this
        // message.
        return Preconditions.checkNotNull(CommonsModule.provideSharedPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
