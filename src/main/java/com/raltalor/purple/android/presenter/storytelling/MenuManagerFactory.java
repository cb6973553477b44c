package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.menu.MenuManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MenuManagerFactory implements Factory<MenuManager> {
    private final PresenterModule module;

    public MenuManagerFactory(PresenterModule module) {
        this.module = module;
    }

    @Override
    public MenuManager get() {
        return provideInstance(module);
    }

    public static MenuManager provideInstance(PresenterModule module) {
        return proxyMenuManager(module);
    }

    public static MenuManagerFactory create(PresenterModule module) {
        return new MenuManagerFactory(module);
    }

    public static MenuManager proxyMenuManager(PresenterModule instance) {
        return Preconditions.checkNotNull(instance.menuManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
