/*
 * Declares the application-level component: inject methods for three targets, accessors for shared
 * managers, and a builder for child activity components. Its Builder takes the Application through
 * bindApplication, which returns the builder for chaining, before build() produces the component.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.push.FcmIntentService;
import com.raltalor.purple.android.app.purple.tracking.InstallReceiver;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.PresenterManager;

public interface PurpleApplicationComponent {
  void inject(FcmIntentService fcmIntentService);

  void inject(InstallReceiver installReceiver);

  /**
   * Unlike the two void inject methods, this one returns the application it filled.
   */
  PurpleApplication inject(PurpleApplication purpleApplication);

  AppConfig appConfigurationManager();

  TrackingManager trackingManager();

  PresenterManager presenterManager();

  KioskContext kioskContext();

  /**
   * Gives a builder for the activity-level component, so activity scopes are created from this
   * component.
   */
  PurpleActivityComponent.Builder activityComponentBuilder();

  interface Builder {
    PurpleApplicationComponent build();

    Builder bindApplication(Application application);
  }
}
