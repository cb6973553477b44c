package com.android.debug.hv;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Romain Guy's ViewServer (com.android.debug.hv, not served by any registry): the registry of the
 * app's windows that the Hierarchy Viewer tool inspects. This stand-in keeps the registry (window view to name,
 * weakly held) but opens no socket.
 */
public final class ViewServer {

    private static ViewServer instance;

    private final Map<View, String> windows = Collections.synchronizedMap(new WeakHashMap<View, String>());

    private View focusedWindow;

    private ViewServer() {
    }

    /**
     * @return the one view server of the app
     */
    public static synchronized ViewServer get(final Context context) {
        if (instance == null) {
            instance = new ViewServer();
        }
        return instance;
    }

    /**
     * Registers a window (its root view) under a name.
     */
    public void addWindow(final View view, final String name) {
        if (view != null) {
            windows.put(view, name);
        }
    }

    /**
     * Removes a registered window.
     */
    public void removeWindow(final View view) {
        windows.remove(view);
    }

    /**
     * Registers an activity's window (its decor view) under the activity's title, or its class name.
     */
    public void addWindow(final android.app.Activity activity) {
        final CharSequence title = activity.getTitle();
        final String name = title == null || title.length() == 0
                ? activity.getClass().getCanonicalName() : title.toString();
        addWindow(activity.getWindow().getDecorView(), name + "/" + Integer.toHexString(activity.hashCode()));
    }

    /**
     * Removes an activity's window.
     */
    public void removeWindow(final android.app.Activity activity) {
        removeWindow(activity.getWindow().getDecorView());
    }

    /**
     * Marks an activity's window as the focused one.
     */
    public void setFocusedWindow(final android.app.Activity activity) {
        focusedWindow = activity.getWindow().getDecorView();
    }

    /**
     * @return the window last marked as focused, or null
     */
    public View getFocusedWindow() {
        return focusedWindow;
    }
}
