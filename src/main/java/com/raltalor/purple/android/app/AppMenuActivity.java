package com.raltalor.purple.android.app;

/**
 * An activity that shows the side app menu: the menu closes it after a tap has opened the entry's screen.
 */
public interface AppMenuActivity {

    /** Closes the side menu. */
    void hideAppMenu();
}
