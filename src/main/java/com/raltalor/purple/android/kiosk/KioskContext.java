package com.raltalor.purple.android.kiosk;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.menu.MenuManager;

import java.util.Map;

/**
 * The running kiosk as its screens reach it: the app's {@link KioskApplication}.
 */
public interface KioskContext {

    KioskEventBus getKiosk();

    MenuManager getMenu();

    /** The app's properties (app id, version, ...) as shown in the support info. */
    Map<String, String> getProperties();

    DownloadState getKioskSettings();

    /** Shows the fragment in the kiosk activity in front, or starts the kiosk activity with it. */
    void openFragment(Fragment fragment);

    /** Opens the content (an issue) in the reader; false when no activity in front can open it. */
    boolean openContent(String addonId, Bundle args, TransitionType transitionType);
}
