package com.raltalor.purple.android.presenter.storytelling;

import android.app.Activity;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.config.AppConfiguration;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.tracking.AppTracker;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.presenter.PresenterScope;

import dagger.Module;
import dagger.Provides;

import java.util.Collections;
import java.util.List;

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

    @Provides
    public MenuManager menuManager() {
        return presenter.getMenuComponent();
    }

    @Provides
    public ActionUrlManager actionUrlManager() {
        return presenter.getActionUrlManager();
    }

    @Provides
    public IssueStorage issueContentManager() {
        return presenter.getKioskCache();
    }

    @Provides
    public KioskManager kioskManager() {
        return presenter.getKioskManager();
    }

    @Provides
    public KioskApplication kioskApplication() {
        return presenter.getKioskComponent();
    }

    @Provides
    public AppTracker appTracker() {
        return presenter.getBundleManager();
    }

    @Provides
    public StoreManager storeManager() {
        return presenter.getKioskListener();
    }

    @Provides
    public BookmarkManager bookmarkManager() {
        return presenter.getAppSettings();
    }

    @Provides
    public AppConfiguration appConfig() {
        return presenter.getConfig();
    }

    @Provides
    public MetadataManager metadataManager() {
        return presenter.getFeatureManager();
    }

    /** The kiosk's automatic deletion of old issues, which keeps the issues open in the reader. */
    @Provides
    public DownloadState downloadState(KioskApplication kioskApplication) {
        return kioskApplication.getKioskSettings();
    }

    /** The contents the activity was opened with (the issue of a kiosk, the articles of a channel). */
    @Provides
    public List<String> issueIds(Activity activity) {
        List<String> ids = activity.getIntent().getStringArrayListExtra(PurplePresenterActivity.EXTRA_CONTENT_IDS);
        return ids != null ? ids : Collections.<String>emptyList();
    }

    /** The content to show first: the selected one, else the first of the contents. */
    @Provides
    public String currentIssueId(Activity activity) {
        String selected = activity.getIntent().getStringExtra(PurplePresenterActivity.EXTRA_SELECTED_CONTENT_ID);
        if (selected == null) {
            List<String> ids = issueIds(activity);
            selected = ids.isEmpty() ? "" : ids.get(0);
        }
        return selected;
    }
}
