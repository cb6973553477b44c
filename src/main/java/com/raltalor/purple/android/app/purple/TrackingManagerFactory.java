package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackingManagerFactory implements Factory<TrackingManager> {
  private final Provider<Application> applicationProvider;

  private final Provider<FontManager> fontManagerProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<AppConfig> appConfigProvider;

  private final Provider<ActionUrlManager> actionUrlManagerProvider;

  private final Provider<PushManager> pushManagerProvider;

  private final Provider<ErrorReporter> errorReporterProvider;

  public TrackingManagerFactory(Provider<Application> applicationProvider, Provider<FontManager> fontManagerProvider, Provider<SettingsManager> settingsManagerProvider, Provider<AppConfig> appConfigProvider, Provider<ActionUrlManager> actionUrlManagerProvider, Provider<PushManager> pushManagerProvider, Provider<ErrorReporter> errorReporterProvider) {
    this.applicationProvider = applicationProvider;
    this.fontManagerProvider = fontManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.appConfigProvider = appConfigProvider;
    this.actionUrlManagerProvider = actionUrlManagerProvider;
    this.pushManagerProvider = pushManagerProvider;
    this.errorReporterProvider = errorReporterProvider;
  }

  @Override
  public TrackingManager get() {
    return provideInstance(applicationProvider, fontManagerProvider, settingsManagerProvider, appConfigProvider, actionUrlManagerProvider, pushManagerProvider, errorReporterProvider);
  }

  public static TrackingManager provideInstance(Provider<Application> applicationProvider, Provider<FontManager> fontManagerProvider, Provider<SettingsManager> settingsManagerProvider, Provider<AppConfig> appConfigProvider, Provider<ActionUrlManager> actionUrlManagerProvider, Provider<PushManager> pushManagerProvider, Provider<ErrorReporter> errorReporterProvider) {
    return proxyProvide(applicationProvider.get(), fontManagerProvider.get(), settingsManagerProvider.get(), appConfigProvider.get(), actionUrlManagerProvider.get(), pushManagerProvider.get(), errorReporterProvider.get());
  }

  public static TrackingManagerFactory create(Provider<Application> applicationProvider, Provider<FontManager> fontManagerProvider, Provider<SettingsManager> settingsManagerProvider, Provider<AppConfig> appConfigProvider, Provider<ActionUrlManager> actionUrlManagerProvider, Provider<PushManager> pushManagerProvider, Provider<ErrorReporter> errorReporterProvider) {
    return new TrackingManagerFactory(applicationProvider, fontManagerProvider, settingsManagerProvider, appConfigProvider, actionUrlManagerProvider, pushManagerProvider, errorReporterProvider);
  }

  public static TrackingManager proxyProvide(Application application, FontManager fontManager, SettingsManager settingsManager, AppConfig appConfig, ActionUrlManager actionUrlManager, PushManager pushManager, ErrorReporter errorReporter) {
    return Preconditions.checkNotNull(
        PurpleModule.provideTrackingManager(application, fontManager, settingsManager, appConfig, actionUrlManager, pushManager, errorReporter),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
