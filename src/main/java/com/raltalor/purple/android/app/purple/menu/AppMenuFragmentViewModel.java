package com.raltalor.purple.android.app.purple.menu;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.LiveDataReactiveStreams;
import android.arch.lifecycle.ViewModel;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.menu.AppMenu;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.menu.CurrentIssueState;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.purple.AppType;

import io.reactivex.Flowable;

/**
 * The side menu's state for {@code AppMenuFragment}: the filtered menu of the {@link AppMenuManager}, whether the
 * search field and the settings entry show, the current-issue state and the entry of the screen shown now.
 */
public final class AppMenuFragmentViewModel extends ViewModel {

    private final LiveData<ViewState> viewState;

    public AppMenuFragmentViewModel(AppMenuManager appMenuManager, AppConfig appConfig, TrackingManager trackingManager) {
        final boolean showSearch = appConfig.isKioskSearchEnabled();
        // settings hold the tracking switch and, in a kiosk app, the storage settings
        final boolean showSettings = trackingManager.isTrackingEnabled() || appConfig.getAppType() == AppType.KIOSK;
        Flowable<ViewState> states = Flowable.combineLatest(appMenuManager.getAppMenu(),
                appMenuManager.getCurrentIssueState(), appMenuManager.getActiveMenuEntry(),
                (AppMenu appMenu, CurrentIssueState options, Optional<AppMenuEntry> active) ->
                        new ViewState(appMenu, showSearch, showSettings, options, new Selection(active.orNull())));
        this.viewState = LiveDataReactiveStreams.fromPublisher(states);
    }

    public LiveData<ViewState> getViewState() {
        return viewState;
    }

    public static final class ViewState {

        private final AppMenu appMenu;
        private final boolean showSearch;
        private final boolean showSettings;
        private final CurrentIssueState options;
        private final Selection selection;

        public ViewState(AppMenu appMenu, boolean showSearch, boolean showSettings, CurrentIssueState options, Selection selection) {
            this.appMenu = appMenu;
            this.showSearch = showSearch;
            this.showSettings = showSettings;
            this.options = options;
            this.selection = selection;
        }

        public AppMenu getAppMenu() {
            return appMenu;
        }

        public boolean getShowSearch() {
            return showSearch;
        }

        public boolean getShowSettings() {
            return showSettings;
        }

        public CurrentIssueState getOptions() {
            return options;
        }

        public Selection getSelection() {
            return selection;
        }
    }

    /** The menu entry of the screen shown now, if the menu has one. */
    public static final class Selection {

        private final AppMenuEntry entry;

        public Selection(AppMenuEntry entry) {
            this.entry = entry;
        }

        public boolean isSelected() {
            return entry != null;
        }

        public AppMenuEntry getEntry() {
            return entry;
        }
    }
}
