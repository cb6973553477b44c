/*
 * Holds providers for a fragment's tracking manager and view-model factory, and offers static
 * methods that write each value straight into the public fields of a PurpleAppBaseFragment.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.tracking.TrackingManager;

import javax.inject.Provider;

public final class PurpleAppBaseFragmentInjector {
  private final Provider<TrackingManager> trackingManagerProvider;

  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public PurpleAppBaseFragmentInjector(Provider<TrackingManager> trackingManagerProvider,
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.trackingManagerProvider = trackingManagerProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static void injectTrackingManager(PurpleAppBaseFragment instance,
      TrackingManager trackingManager) {
    // Overwrites any earlier value; a null instance throws NullPointerException.
    instance.trackingManager = trackingManager;
  }

  public static void injectViewModelFactory(PurpleAppBaseFragment instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
