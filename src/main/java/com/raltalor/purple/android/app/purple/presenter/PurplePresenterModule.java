package com.raltalor.purple.android.app.purple.presenter;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.presenter.PresenterDependencies;
import com.raltalor.purple.android.presenter.PresenterManager;
import com.raltalor.purple.android.presenter.PresenterScope;

import dagger.Module;
import dagger.Provides;

/**
 * The reader activity's module: what the app hands to the presenter that opens a content (its
 * {@link PresenterDependencies}, with the presenter's own tracking scope).
 */
@Module
public class PurplePresenterModule {

    private final PurplePresenterActivity activity;

    public PurplePresenterModule(final PurplePresenterActivity activity) {
        this.activity = activity;
    }

    @Provides
    PurplePresenterActivity provideActivity() {
        return activity;
    }

    @Provides
    PresenterScope providePresenterScope(final TrackingManager trackingManager) {
        return new PresenterScope(trackingManager);
    }

    @Provides
    PresenterDependencies providePresenter(final MenuManager menuManager, final ActionUrlManager actionUrlManager,
            final AppConfig appConfig, final PresenterScope presenterScope, final BookmarkManager bookmarkManager,
            final PresenterManager presenterManager, final KioskApplication kioskApplication,
            final MetadataManager metadataManager) {
        return new PresenterDependencies(menuManager, actionUrlManager, appConfig, presenterScope, bookmarkManager,
                presenterManager, kioskApplication, metadataManager);
    }
}
