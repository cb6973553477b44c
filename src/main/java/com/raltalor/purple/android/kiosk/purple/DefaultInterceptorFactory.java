package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.Interceptor;

public final class DefaultInterceptorFactory implements Factory<Interceptor> {
  public DefaultInterceptorFactory() {
  }

  @Override
  public Interceptor get() {
    return provideInstance();
  }

  public static Interceptor provideInstance() {
    return provideDefaultInterceptor();
  }

  public static DefaultInterceptorFactory create() {
    return new DefaultInterceptorFactory();
  }

  public static Interceptor provideDefaultInterceptor() {
    return Preconditions.checkNotNull(PurpleKioskModule.createUserAgentInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
