/*
 * Dagger Factory that builds a MetadataManager from a DelegatingUrlResolver. get() and provide()
 * pull the resolver from the injected provider on every call and pass it through
 * PurpleModule.provideMetadataManager, so nothing is cached here. The static methods give callers
 * the same path without an instance.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.urlresolver.DelegatingUrlResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppDependencyFactory implements Factory {
  private final javax.inject.Provider<DelegatingUrlResolver> dependencyProvider;

  public AppDependencyFactory(javax.inject.Provider<DelegatingUrlResolver> dependencyProvider) {
    this.dependencyProvider = dependencyProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public MetadataManager provide() {
    return provideInstance(dependencyProvider);
  }

  public static MetadataManager provideInstance(
      javax.inject.Provider<DelegatingUrlResolver> dependencyProvider) {
    return provideAppSupport(dependencyProvider.get());
  }

  public static AppDependencyFactory create(
      javax.inject.Provider<DelegatingUrlResolver> dependencyProvider) {
    return new AppDependencyFactory(dependencyProvider);
  }

  public static MetadataManager provideAppSupport(DelegatingUrlResolver resolver) {
    // Dagger's Preconditions.checkNotNull throws a NullPointerException with this message if the
    // module method returns null.
    return Preconditions.checkNotNull(PurpleModule.provideMetadataManager(resolver), "Cannot return null from a non-@Nullable @Provides method");
  }
}
