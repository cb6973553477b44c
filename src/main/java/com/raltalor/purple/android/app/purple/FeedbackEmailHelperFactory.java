package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.AppContext;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.purple.feedback.FeedbackEmailHelper;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.presenter.PresenterManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FeedbackEmailHelperFactory implements Factory<FeedbackEmailHelper> {
  private final Provider<Application> applicationProvider;

  private final Provider<FontManager> fontManagerProvider;

  private final Provider<AppContext> appContextProvider;

  private final Provider<KioskApplication> kioskApplicationProvider;

  private final Provider<PresenterManager> presenterManagerProvider;

  private final Provider<TrackingManager> trackingManagerProvider;

  private final Provider<ErrorReporter> errorReporterProvider;

  public FeedbackEmailHelperFactory(Provider<Application> applicationProvider, Provider<FontManager> fontManagerProvider, Provider<AppContext> appContextProvider, Provider<KioskApplication> kioskApplicationProvider, Provider<PresenterManager> presenterManagerProvider, Provider<TrackingManager> trackingManagerProvider, Provider<ErrorReporter> errorReporterProvider) {
    this.applicationProvider = applicationProvider;
    this.fontManagerProvider = fontManagerProvider;
    this.appContextProvider = appContextProvider;
    this.kioskApplicationProvider = kioskApplicationProvider;
    this.presenterManagerProvider = presenterManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.errorReporterProvider = errorReporterProvider;
  }

  @Override
  public FeedbackEmailHelper get() {
    return provideInstance(applicationProvider, fontManagerProvider, appContextProvider, kioskApplicationProvider, presenterManagerProvider, trackingManagerProvider, errorReporterProvider);
  }

  public static FeedbackEmailHelper provideInstance(Provider<Application> applicationProvider, Provider<FontManager> fontManagerProvider, Provider<AppContext> appContextProvider, Provider<KioskApplication> kioskApplicationProvider, Provider<PresenterManager> presenterManagerProvider, Provider<TrackingManager> trackingManagerProvider, Provider<ErrorReporter> errorReporterProvider) {
    return proxyProvide(applicationProvider.get(), fontManagerProvider.get(), appContextProvider.get(), kioskApplicationProvider.get(), presenterManagerProvider.get(), trackingManagerProvider.get(), errorReporterProvider.get());
  }

  public static FeedbackEmailHelperFactory create(Provider<Application> applicationProvider, Provider<FontManager> fontManagerProvider, Provider<AppContext> appContextProvider, Provider<KioskApplication> kioskApplicationProvider, Provider<PresenterManager> presenterManagerProvider, Provider<TrackingManager> trackingManagerProvider, Provider<ErrorReporter> errorReporterProvider) {
    return new FeedbackEmailHelperFactory(applicationProvider, fontManagerProvider, appContextProvider, kioskApplicationProvider, presenterManagerProvider, trackingManagerProvider, errorReporterProvider);
  }

  public static FeedbackEmailHelper proxyProvide(Application application, FontManager fontManager, AppContext appContext, KioskApplication kioskApplication, PresenterManager presenterManager, TrackingManager trackingManager, ErrorReporter errorReporter) {
    return Preconditions.checkNotNull(
        PurpleModule.provideFeedbackEmailHelper(application, fontManager, appContext, kioskApplication, presenterManager, trackingManager, errorReporter),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
