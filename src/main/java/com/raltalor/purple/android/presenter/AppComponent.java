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

public interface AppComponent {

    void reload();

    SessionManager getSessionManager();

    ActionUrlManager getActionUrlManager();

    BookmarkManager getAppSettings();

    KioskApplication getKioskComponent();

    MenuManager getMenuComponent();

    PresenterScope getPresenterFactory();

    KioskManager getKioskManager();

    IssueStorage getKioskCache();

    StoreManager getKioskListener();

    AppConfiguration getConfig();

    MetadataManager getFeatureManager();

    AppTracker getBundleManager();

    LicensesPresenter getStorytellingPresenter();

    void addListener(Bookmark bookmark);
}
