package com.raltalor.purple.android.presenter;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SessionManager;
import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.config.AppConfiguration;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.tracking.AppTracker;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;

/**
 * What the app hands to the presenter it opens a content with (the presenter activity holds it as its
 * {@code presenter} and gives it out as the {@link PresenterHost}'s {@link AppComponent}): the app's menu, action
 * URLs, configuration, bookmarks, presenter tracking, metadata and the kiosk with its manager, issue storage, store
 * and in-app messaging. It is also the presenter's session with the app ({@link SessionManager}).
 */
public class PresenterDependencies implements AppComponent, SessionManager {

    private final MenuManager menuManager;
    private final ActionUrlManager actionUrlManager;
    private final AppConfiguration config;
    private final PresenterScope presenterScope;
    private final BookmarkManager bookmarkManager;
    private final PresenterManager presenterManager;
    private final KioskApplication kioskApplication;
    private final MetadataManager metadataManager;

    public PresenterDependencies(MenuManager menuManager, ActionUrlManager actionUrlManager, AppConfiguration config,
            PresenterScope presenterScope, BookmarkManager bookmarkManager, PresenterManager presenterManager,
            KioskApplication kioskApplication, MetadataManager metadataManager) {
        this.menuManager = menuManager;
        this.actionUrlManager = actionUrlManager;
        this.config = config;
        this.presenterScope = presenterScope;
        this.bookmarkManager = bookmarkManager;
        this.presenterManager = presenterManager;
        this.kioskApplication = kioskApplication;
        this.metadataManager = metadataManager;
    }

    /** Reloads the app's menu, e.g. after the presenter changed what it shows. */
    @Override
    public void reload() {
        menuManager.refresh();
    }

    @Override
    public SessionManager getSessionManager() {
        return this;
    }

    @Override
    public ActionUrlManager getActionUrlManager() {
        return actionUrlManager;
    }

    @Override
    public BookmarkManager getAppSettings() {
        return bookmarkManager;
    }

    @Override
    public KioskApplication getKioskComponent() {
        return kioskApplication;
    }

    @Override
    public MenuManager getMenuComponent() {
        return menuManager;
    }

    @Override
    public PresenterScope getPresenterFactory() {
        return presenterScope;
    }

    @Override
    public KioskManager getKioskManager() {
        return kioskApplication.getKioskManager();
    }

    @Override
    public IssueStorage getKioskCache() {
        return kioskApplication.getStorage();
    }

    @Override
    public StoreManager getKioskListener() {
        return kioskApplication.getStore();
    }

    @Override
    public AppConfiguration getConfig() {
        return config;
    }

    @Override
    public MetadataManager getFeatureManager() {
        return metadataManager;
    }

    @Override
    public AppTracker getBundleManager() {
        return kioskApplication.getHelper();
    }

    /** The app's default presenter. */
    @Override
    public LicensesPresenter getStorytellingPresenter() {
        return presenterManager.getPresenter(null);
    }

    /** Saves a new bookmark (one without a page thumbnail). */
    @Override
    public void addListener(Bookmark bookmark) {
        bookmarkManager.saveThumbnail(bookmark, null);
    }
}
