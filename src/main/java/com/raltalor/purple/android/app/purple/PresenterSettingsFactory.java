package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.AccountStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterSettingsFactory implements Factory<AccountStore> {
  private final Provider<UserRoleManager> userRoleManagerProvider;

  public PresenterSettingsFactory(Provider<UserRoleManager> userRoleManagerProvider) {
    this.userRoleManagerProvider = userRoleManagerProvider;
  }

  @Override
  public AccountStore get() {
    return provideInstance(userRoleManagerProvider);
  }

  public static AccountStore provideInstance(Provider<UserRoleManager> userRoleManagerProvider) {
    return proxyProvide(userRoleManagerProvider.get());
  }

  public static PresenterSettingsFactory create(Provider<UserRoleManager> userRoleManagerProvider) {
    return new PresenterSettingsFactory(userRoleManagerProvider);
  }

  public static AccountStore proxyProvide(UserRoleManager userRoleManager) {
    return Preconditions.checkNotNull(
        PurpleModule.provideAccountStore(userRoleManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
