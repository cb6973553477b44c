package com.raltalor.purple.android.app.purple.presenter;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.presenter.PresenterDependencies;
import com.raltalor.purple.android.presenter.PresenterManager;
import com.raltalor.purple.android.presenter.PresenterScope;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterModuleFactory implements Factory<PresenterDependencies> {
  private final PurplePresenterModule module;

  private final Provider<MenuManager> menuManagerProvider;

  private final Provider<ActionUrlManager> actionUrlManagerProvider;

  private final Provider<AppConfig> appConfigProvider;

  private final Provider<PresenterScope> presenterScopeProvider;

  private final Provider<BookmarkManager> bookmarkManagerProvider;

  private final Provider<PresenterManager> presenterManagerProvider;

  private final Provider<KioskApplication> kioskApplicationProvider;

  private final Provider<MetadataManager> metadataManagerProvider;

  public PresenterModuleFactory(PurplePresenterModule module,
      Provider<MenuManager> menuManagerProvider, Provider<ActionUrlManager> actionUrlManagerProvider,
      Provider<AppConfig> appConfigProvider, Provider<PresenterScope> presenterScopeProvider,
      Provider<BookmarkManager> bookmarkManagerProvider,
      Provider<PresenterManager> presenterManagerProvider,
      Provider<KioskApplication> kioskApplicationProvider,
      Provider<MetadataManager> metadataManagerProvider) {
    this.module = module;
    this.menuManagerProvider = menuManagerProvider;
    this.actionUrlManagerProvider = actionUrlManagerProvider;
    this.appConfigProvider = appConfigProvider;
    this.presenterScopeProvider = presenterScopeProvider;
    this.bookmarkManagerProvider = bookmarkManagerProvider;
    this.presenterManagerProvider = presenterManagerProvider;
    this.kioskApplicationProvider = kioskApplicationProvider;
    this.metadataManagerProvider = metadataManagerProvider;
  }

  @Override
  public PresenterDependencies get() {
    return proxyProvide(module, menuManagerProvider.get(), actionUrlManagerProvider.get(),
        appConfigProvider.get(), presenterScopeProvider.get(), bookmarkManagerProvider.get(),
        presenterManagerProvider.get(), kioskApplicationProvider.get(), metadataManagerProvider.get());
  }

  public static PresenterModuleFactory create(PurplePresenterModule module,
      Provider<MenuManager> menuManagerProvider, Provider<ActionUrlManager> actionUrlManagerProvider,
      Provider<AppConfig> appConfigProvider, Provider<PresenterScope> presenterScopeProvider,
      Provider<BookmarkManager> bookmarkManagerProvider,
      Provider<PresenterManager> presenterManagerProvider,
      Provider<KioskApplication> kioskApplicationProvider,
      Provider<MetadataManager> metadataManagerProvider) {
    return new PresenterModuleFactory(module, menuManagerProvider, actionUrlManagerProvider,
        appConfigProvider, presenterScopeProvider, bookmarkManagerProvider, presenterManagerProvider,
        kioskApplicationProvider, metadataManagerProvider);
  }

  public static PresenterDependencies proxyProvide(PurplePresenterModule instance,
      MenuManager menuManager, ActionUrlManager actionUrlManager, AppConfig appConfig,
      PresenterScope presenterScope, BookmarkManager bookmarkManager,
      PresenterManager presenterManager, KioskApplication kioskApplication,
      MetadataManager metadataManager) {
    return Preconditions.checkNotNull(instance.providePresenter(menuManager, actionUrlManager,
        appConfig, presenterScope, bookmarkManager, presenterManager, kioskApplication,
        metadataManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
