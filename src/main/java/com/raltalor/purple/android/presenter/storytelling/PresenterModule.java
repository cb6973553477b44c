package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.presenter.PresenterScope;

import dagger.Module;
import dagger.Provides;

/**
 * The module of the storytelling presenter's activity component (the component's builder names it
 * {@code activityModule}): it hands the presenter what the app gives the activity that hosts it, through the host's
 * presenter component ({@code PresenterHost.getPresenter()}): that component itself, the presenter's tracking service
 * and the app's reading state (soft bookmarks, the content read last) from the kiosk.
 */
@Module
public final class PresenterModule {

    private final com.raltalor.purple.android.presenter.AppComponent presenter;

    public PresenterModule(com.raltalor.purple.android.presenter.AppComponent presenter) {
        this.presenter = presenter;
    }

    @Provides
    public com.raltalor.purple.android.presenter.AppComponent presenterAppComponent() {
        return presenter;
    }

    @Provides
    public PresenterScope presenterScope() {
        return presenter.getPresenterFactory();
    }

    @Provides
    public AppComponent appComponent() {
        return presenter.getKioskComponent().getApp();
    }
}
