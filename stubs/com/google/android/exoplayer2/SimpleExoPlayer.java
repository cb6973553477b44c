/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2): the registry serves only 2.14.2 and 2.19.1, whose
 * API (no ExoPlayerFactory, no ExtractorMediaSource, androidx media session) the background audio service was not
 * written against, and not the okhttp and mediasession extensions. Only the members the app calls.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in player. It loads the source on a thread of its own, chunk by chunk as the load control says: it
 * buffers until the first chunk arrived, is then ready (and plays while play-when-ready is set, its position
 * running with the clock) and goes idle with a source error when the source can't be read. It decodes and outputs
 * no sound, so the duration stays unknown. Listeners are told on the main thread.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final LoadControl loadControl;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    private int playbackState = STATE_IDLE;

    private boolean playWhenReady;

    private long positionMs;

    private long playingSinceMs = -1;

    private Loader loader;

    SimpleExoPlayer(LoadControl loadControl) {
        this.loadControl = loadControl;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        cancelLoading();
        positionMs = 0;
        loader = new Loader(mediaSource);
        setState(STATE_BUFFERING);
        loader.start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            updateClock(playWhenReady, playbackState);
            this.playWhenReady = playWhenReady;
            notifyStateChanged();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
        if (playingSinceMs >= 0) {
            playingSinceMs = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void stop() {
        cancelLoading();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        cancelLoading();
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    @Override
    public long getCurrentPosition() {
        if (playingSinceMs >= 0) {
            return positionMs + SystemClock.elapsedRealtime() - playingSinceMs;
        }
        return positionMs;
    }

    @Override
    public long getDuration() {
        return C.TIME_UNSET;
    }

    private void cancelLoading() {
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
    }

    private void setState(int state) {
        if (playbackState != state) {
            updateClock(playWhenReady, state);
            playbackState = state;
            notifyStateChanged();
        }
    }

    /** Keeps the position while not playing and lets it run with the clock while playing. */
    private void updateClock(boolean newPlayWhenReady, int newState) {
        boolean playingNow = playingSinceMs >= 0;
        boolean playingNext = newPlayWhenReady && newState == STATE_READY;
        if (playingNow && !playingNext) {
            positionMs = getCurrentPosition();
            playingSinceMs = -1;
        } else if (!playingNow && playingNext) {
            playingSinceMs = SystemClock.elapsedRealtime();
        }
    }

    private void notifyStateChanged() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void onLoadError(Loader failed, IOException e) {
        if (loader != failed) {
            return;
        }
        loader = null;
        ExoPlaybackException error = ExoPlaybackException.createForSource(e);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    private void onFirstChunkLoaded(Loader ready) {
        if (loader == ready && playbackState == STATE_BUFFERING) {
            setState(STATE_READY);
        }
    }

    private final class Loader extends Thread {

        private final MediaSource mediaSource;

        private volatile boolean cancelled;

        Loader(MediaSource mediaSource) {
            super("ExoPlayer:Loader");
            this.mediaSource = mediaSource;
            setDaemon(true);
        }

        void cancel() {
            cancelled = true;
            interrupt();
        }

        @Override
        public void run() {
            DataSource dataSource = mediaSource.createDataSource();
            byte[] buffer = new byte[loadControl.getChunkSize()];
            boolean first = true;
            try {
                dataSource.open(mediaSource.getUri());
                while (!cancelled) {
                    int read = dataSource.read(buffer, 0, buffer.length);
                    if (first) {
                        first = false;
                        mainHandler.post(() -> onFirstChunkLoaded(this));
                    }
                    if (read < 0) {
                        break;
                    }
                }
            } catch (IOException e) {
                if (!cancelled) {
                    mainHandler.post(() -> onLoadError(this, e));
                }
            } finally {
                try {
                    dataSource.close();
                } catch (IOException ignored) {
                    // nothing more to read
                }
            }
        }
    }
}
