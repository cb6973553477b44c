package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ActionUrlDelegate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActionUrlDelegateFactory implements Factory<ActionUrlDelegate> {
  public ActionUrlDelegateFactory() {
  }

  @Override
  public ActionUrlDelegate get() {
    return provideInstance();
  }

  public static ActionUrlDelegate provideInstance() {
    return proxyProvide();
  }

  public static ActionUrlDelegateFactory create() {
    return new ActionUrlDelegateFactory();
  }

  public static ActionUrlDelegate proxyProvide() {
    return Preconditions.checkNotNull(
        PurpleModule.provideAppComponent(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
