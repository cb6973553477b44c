package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.urlresolver.DelegatingUrlResolver;

import dagger.a.d;
import dagger.a.g;

public final class AppDependencyFactory implements d {
  private final javax.a.a_2<DelegatingUrlResolver> dependencyProvider;

  public AppDependencyFactory(javax.a.a_2<DelegatingUrlResolver> dependencyProvider) {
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
      javax.a.a_2<DelegatingUrlResolver> dependencyProvider) {
    return provideAppSupport(dependencyProvider.get());
  }

  public static AppDependencyFactory create(
      javax.a.a_2<DelegatingUrlResolver> dependencyProvider) {
    return new AppDependencyFactory(dependencyProvider);
  }

  public static MetadataManager provideAppSupport(DelegatingUrlResolver resolver) {
    return g.a(PurpleModule.provideMetadataManager(resolver), "Cannot return null from a non-@Nullable @Provides method");
  }
}
