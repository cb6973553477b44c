/*
 * Dagger factory that makes a ComposerConnectFragmentViewModel from a Retrofit.Builder provider.
 * get calls createViewModel, which calls the static newInstance. newInstance pulls a builder from
 * the provider and passes it to the view model constructor.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import retrofit2.Retrofit;

public final class ComposerConnectViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<Retrofit.Builder> retrofitBuilderProvider;

    @Override
    public Object get() {
        return createViewModel();
    }

    public ComposerConnectViewModelFactory(javax.inject.Provider<Retrofit.Builder> retrofitBuilderProvider) {
        this.retrofitBuilderProvider = retrofitBuilderProvider;
    }

    public ComposerConnectFragmentViewModel createViewModel() {
        return newInstance(retrofitBuilderProvider);
    }

    public static ComposerConnectFragmentViewModel newInstance(javax.inject.Provider<Retrofit.Builder> retrofitBuilderProvider) {
        // The provider is asked again on every call, so each view model gets whatever builder the
        // provider returns at that moment.
        return new ComposerConnectFragmentViewModel(retrofitBuilderProvider.get());
    }

    public static ComposerConnectViewModelFactory create(javax.inject.Provider<Retrofit.Builder> retrofitBuilderProvider) {
        return new ComposerConnectViewModelFactory(retrofitBuilderProvider);
    }
}
