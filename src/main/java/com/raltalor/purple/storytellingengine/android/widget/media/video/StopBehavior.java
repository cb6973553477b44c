package com.raltalor.purple.storytellingengine.android.widget.media.video;

/**
 * What the fullscreen player does when the video ends: close and return to the page, or stay open.
 */
public enum StopBehavior {
    LEAVE_FULLSCREEN,
    STAY_FULLSCREEN
}
