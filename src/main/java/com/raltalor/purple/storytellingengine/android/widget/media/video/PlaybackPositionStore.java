package com.raltalor.purple.storytellingengine.android.widget.media.video;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the playback position of each video (by media id) while the app runs, so that a video continues where it
 * was when it moves between its page and {@link FullscreenVideoActivity}, or when its player is made again.
 */
public final class PlaybackPositionStore {

    private static final PlaybackPositionStore INSTANCE = new PlaybackPositionStore();

    private final Map<String, Long> positions = new HashMap<>();

    private PlaybackPositionStore() {
    }

    public static PlaybackPositionStore getInstance() {
        return INSTANCE;
    }

    /**
     * @param mediaId  the video's media (widget) id
     * @param position the playback position in milliseconds
     */
    public synchronized void setPosition(String mediaId, long position) {
        positions.put(mediaId, position);
    }

    /**
     * @return the saved playback position in milliseconds, 0 when none was saved
     */
    public synchronized long getPosition(String mediaId) {
        Long position = positions.get(mediaId);
        return position != null ? position : 0L;
    }
}
