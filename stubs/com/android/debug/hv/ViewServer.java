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
}
