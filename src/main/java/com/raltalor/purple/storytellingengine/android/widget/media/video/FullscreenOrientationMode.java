package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.content.pm.ActivityInfo;

/**
 * The screen orientation of the fullscreen video player: the one the app is in, or a fixed one.
 */
public enum FullscreenOrientationMode {
    MATCH_APP(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE),
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

    private final int requestedOrientation;

    FullscreenOrientationMode(int requestedOrientation) {
        this.requestedOrientation = requestedOrientation;
    }

    /**
     * @param appOrientation the requested orientation of the activity that shows the page
     * @return the orientation the fullscreen player requests
     */
    public int toRequestedOrientation(int appOrientation) {
        return this == MATCH_APP ? appOrientation : requestedOrientation;
    }
}
