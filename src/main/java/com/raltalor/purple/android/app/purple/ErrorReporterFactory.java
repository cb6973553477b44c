package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.purple.config.AppConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ErrorReporterFactory implements Factory<ErrorReporter> {
  private final Provider<AppConfig> appConfigProvider;

  public ErrorReporterFactory(Provider<AppConfig> appConfigProvider) {
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public ErrorReporter get() {
    return provideInstance(appConfigProvider);
  }

  public static ErrorReporter provideInstance(Provider<AppConfig> appConfigProvider) {
    return proxyProvide(appConfigProvider.get());
  }

  public static ErrorReporterFactory create(Provider<AppConfig> appConfigProvider) {
    return new ErrorReporterFactory(appConfigProvider);
  }

  public static ErrorReporter proxyProvide(AppConfig appConfig) {
    return Preconditions.checkNotNull(
        PurpleModule.provideLogger(appConfig),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
