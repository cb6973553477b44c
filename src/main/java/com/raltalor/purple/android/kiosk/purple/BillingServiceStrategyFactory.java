/*
 * Builds the billing strategy for the app. Each get takes the Application from its provider and
 * lets PurpleKioskModule instantiate the class named in the app's billing_service string resource.
 * A null result is rejected, and a class that cannot be loaded surfaces as IllegalStateException
 * from the module.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;

import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BillingServiceStrategyFactory implements Factory {
  private final Provider<Application> applicationProvider;

  public BillingServiceStrategyFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public BillingServiceStrategy get() {
    return provideInstance(applicationProvider);
  }

  public static BillingServiceStrategy provideInstance(Provider<Application> applicationProvider) {
    return provideBillingServiceStrategy(applicationProvider.get());
  }

  public static BillingServiceStrategyFactory create(Provider<Application> applicationProvider) {
    return new BillingServiceStrategyFactory(applicationProvider);
  }

  public static BillingServiceStrategy provideBillingServiceStrategy(Application app) {
    // Each call performs a fresh reflective instantiation, so two gets yield two strategy objects.
    return Preconditions.checkNotNull(PurpleKioskModule.provideBillingServiceStrategy(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
