package com.raltalor.purple.android.app;

import android.support.v4.app.Fragment;

/**
 * How a screen wants the activity's action bar: handed by an {@link ActionBarDelegate.ActionBarDelegateHost} and
 * applied by the {@link ActionBarDelegate} to the {@link ToolbarHost} whenever the screen starts or its child back
 * stack empties.
 */
public class ActionBarConfig {

    private final boolean actionBarShown;

    private final boolean titleHidden;

    private final boolean appMenuDisabled;

    private final String title;

    private final boolean titleEnabled;

    private final boolean overlay;

    private final boolean toolbarVisible;

    private final boolean rootScreen;

    private final Fragment contentFragment;

    /**
     * @param actionBarShown  whether the action bar is shown at all
     * @param titleHidden     whether the title text is hidden
     * @param appMenuDisabled whether the app menu can't be opened from this screen
     * @param title           the title, or null for none (the app logo stands in its place)
     * @param titleEnabled    whether the app logo is shown in the title area
     * @param overlay         whether the toolbar lies over the screen's content
     * @param toolbarVisible  whether the toolbar (with the status bar) is visible rather than in full screen
     * @param rootScreen      whether the screen is a root screen: no back button, the menu toggle instead
     */
    public ActionBarConfig(boolean actionBarShown, boolean titleHidden, boolean appMenuDisabled, String title,
            boolean titleEnabled, boolean overlay, boolean toolbarVisible, boolean rootScreen) {
        this(actionBarShown, titleHidden, appMenuDisabled, title, titleEnabled, overlay, toolbarVisible, rootScreen,
                null);
    }

    /**
     * As above, with a fragment that the host shows inside its toolbar (null: the host removes its own).
     */
    public ActionBarConfig(boolean actionBarShown, boolean titleHidden, boolean appMenuDisabled, String title,
            boolean titleEnabled, boolean overlay, boolean toolbarVisible, boolean rootScreen,
            Fragment contentFragment) {
        this.actionBarShown = actionBarShown;
        this.titleHidden = titleHidden;
        this.appMenuDisabled = appMenuDisabled;
        this.title = title;
        this.titleEnabled = titleEnabled;
        this.overlay = overlay;
        this.toolbarVisible = toolbarVisible;
        this.rootScreen = rootScreen;
        this.contentFragment = contentFragment;
    }

    public boolean isActionBarShown() {
        return actionBarShown;
    }

    /** The toolbar is set up from this config only while the action bar is shown; else it's reset and hidden. */
    public boolean hasToolbarSettings() {
        return actionBarShown;
    }

    public boolean isTitleHidden() {
        return titleHidden || title == null;
    }

    public boolean isAppMenuDisabled() {
        return appMenuDisabled;
    }

    public String getTitle() {
        return title;
    }

    public boolean isTitleEnabled() {
        return titleEnabled;
    }

    public boolean isOverlay() {
        return overlay;
    }

    public boolean isToolbarVisible() {
        return toolbarVisible;
    }

    public boolean isRootScreen() {
        return rootScreen;
    }

    public boolean isBackButtonVisible() {
        return !rootScreen;
    }

    public Fragment getContentFragment() {
        return contentFragment;
    }

    @Override
    public String toString() {
        return "ActionBarConfig{actionBarShown=" + actionBarShown + ", titleHidden=" + titleHidden
                + ", appMenuDisabled=" + appMenuDisabled + ", title='" + title + '\'' + ", titleEnabled=" + titleEnabled
                + ", overlay=" + overlay + ", toolbarVisible=" + toolbarVisible + ", rootScreen=" + rootScreen + '}';
    }
}
