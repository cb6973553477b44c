package com.raltalor.purple.android.app.purple.initialization;

import dagger.internal.Factory;

public final class AppInitializationManagerFactory implements Factory<AppInitializationManager> {
  private static final AppInitializationManagerFactory INSTANCE = new AppInitializationManagerFactory();

  @Override
  public AppInitializationManager get() {
    return provideInstance();
  }

  public static AppInitializationManager provideInstance() {
    return new AppInitializationManager();
  }

  public static AppInitializationManagerFactory create() {
    return INSTANCE;
  }

  public static AppInitializationManager newAppInitializationManager() {
    return new AppInitializationManager();
  }
}
