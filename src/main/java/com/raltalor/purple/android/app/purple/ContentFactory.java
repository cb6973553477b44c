package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.content.ContentManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContentFactory implements Factory<ContentManager> {
  private final Provider<Application> applicationProvider;

  public ContentFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ContentManager get() {
    return provideInstance(applicationProvider);
  }

  public static ContentManager provideInstance(Provider<Application> applicationProvider) {
    return proxyProvide(applicationProvider.get());
  }

  public static ContentFactory create(Provider<Application> applicationProvider) {
    return new ContentFactory(applicationProvider);
  }

  public static ContentManager proxyProvide(Application application) {
    return Preconditions.checkNotNull(
        PurpleModule.provideContentManager(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
