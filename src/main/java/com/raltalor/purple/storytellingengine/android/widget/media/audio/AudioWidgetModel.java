package com.raltalor.purple.storytellingengine.android.widget.media.audio;

import com.raltalor.purple.storytellingengine.android.widget.media.MediaWidget;

/**
 * An audio player of a page document (type {@code audio}). The {@code playAudio}, {@code pauseAudio},
 * {@code stopAudio} and {@code rewindAudio} actions name it by its id (their {@code audioID}): the stage hands an
 * action to the widget with that id.
 */
public class AudioWidgetModel extends MediaWidget {

    @Override
    public String getWidgetType() {
        return "audio";
    }

    /**
     * @return the id the audio actions name the player by: the widget's id
     */
    public String getMediaId() {
        return getWidgetId();
    }
}
