package com.raltalor.purple.storytellingengine.android.widget.media.video;

/**
 * What a video does when its playback starts: play inside its frame on the page, or open the fullscreen player.
 */
public enum StartBehavior {
    STAY_MINIMIZED,
    ENTER_FULLSCREEN
}
