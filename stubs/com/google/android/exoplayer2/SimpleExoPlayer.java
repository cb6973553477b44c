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
 * nothing: the duration is known only from an MP4 container's movie header ({@code mvhd}), and then playback ends
 * (state ended) when the position reaches it. Listeners are told on the main thread.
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

    private long durationMs = C.TIME_UNSET;

    private final Runnable endCheck = this::checkEnded;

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
        durationMs = C.TIME_UNSET;
        Loader started = new Loader(mediaSource);
        loader = started;
        started.start();
        // a listener may release or prepare the player again while it is told
        setState(STATE_BUFFERING);
        if (loader == started) {
            for (EventListener listener : listeners) {
                listener.onLoadingChanged(true);
            }
        }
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
        this.positionMs = durationMs != C.TIME_UNSET ? Math.min(Math.max(0, positionMs), durationMs)
                : Math.max(0, positionMs);
        if (playingSinceMs >= 0) {
            playingSinceMs = SystemClock.elapsedRealtime();
        }
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (playbackState == STATE_ENDED && (durationMs == C.TIME_UNSET || this.positionMs < durationMs)) {
            setState(STATE_READY);
        }
        scheduleEndCheck();
        for (EventListener listener : listeners) {
            listener.onSeekProcessed();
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
            long position = positionMs + SystemClock.elapsedRealtime() - playingSinceMs;
            return durationMs != C.TIME_UNSET ? Math.min(position, durationMs) : position;
        }
        return positionMs;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    private void cancelLoading() {
        mainHandler.removeCallbacks(endCheck);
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
        mainHandler.removeCallbacks(endCheck);
        if (playingNext && durationMs != C.TIME_UNSET) {
            mainHandler.postDelayed(endCheck, Math.max(0, durationMs - positionMs));
        }
    }

    private void scheduleEndCheck() {
        updateClock(playWhenReady, playbackState);
    }

    /** Ends playback once the position reached the known duration. */
    private void checkEnded() {
        if (playingSinceMs >= 0 && durationMs != C.TIME_UNSET && getCurrentPosition() >= durationMs) {
            setState(STATE_ENDED);
        } else {
            scheduleEndCheck();
        }
    }

    private void onDurationRead(Loader reading, long durationMs) {
        if (loader != reading) {
            return;
        }
        this.durationMs = durationMs;
        Timeline timeline = new Timeline(durationMs);
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_PREPARED);
        }
        scheduleEndCheck();
    }

    private void onLoadFinished(Loader finished) {
        if (loader == finished) {
            for (EventListener listener : listeners) {
                listener.onLoadingChanged(false);
            }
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
            MovieHeaderScanner scanner = new MovieHeaderScanner();
            boolean first = true;
            try {
                dataSource.open(mediaSource.getUri());
                while (!cancelled) {
                    int read = dataSource.read(buffer, 0, buffer.length);
                    if (read > 0 && scanner.durationMs == C.TIME_UNSET) {
                        long duration = scanner.scan(buffer, read);
                        if (duration != C.TIME_UNSET) {
                            mainHandler.post(() -> onDurationRead(this, duration));
                        }
                    }
                    if (first) {
                        first = false;
                        mainHandler.post(() -> onFirstChunkLoaded(this));
                    }
                    if (read < 0) {
                        mainHandler.post(() -> onLoadFinished(this));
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

    /**
     * Finds an MP4 movie header box ({@code mvhd}) in the loaded bytes and reads the movie's duration from its
     * time scale and duration (version 0: 32-bit fields, version 1: 64-bit creation, modification and duration).
     */
    static final class MovieHeaderScanner {

        private static final int HEADER_BYTES = 32;

        private final byte[] window = new byte[64 * 1024 + HEADER_BYTES];

        private int kept;

        long durationMs = C.TIME_UNSET;

        long scan(byte[] chunk, int length) {
            for (int offset = 0; offset < length; ) {
                int count = Math.min(length - offset, window.length - kept);
                System.arraycopy(chunk, offset, window, kept, count);
                kept += count;
                offset += count;
                for (int i = 0; i + 4 + HEADER_BYTES <= kept; i++) {
                    if (window[i] == 'm' && window[i + 1] == 'v' && window[i + 2] == 'h' && window[i + 3] == 'd') {
                        durationMs = read(window, i + 4);
                        return durationMs;
                    }
                }
                int keep = Math.min(kept, 4 + HEADER_BYTES);
                System.arraycopy(window, kept - keep, window, 0, keep);
                kept = keep;
            }
            return C.TIME_UNSET;
        }

        private static long read(byte[] b, int at) {
            int version = b[at] & 0xff;
            long timescale;
            long duration;
            if (version == 1) {
                timescale = number(b, at + 20, 4);
                duration = number(b, at + 24, 8);
            } else {
                timescale = number(b, at + 12, 4);
                duration = number(b, at + 16, 4);
            }
            return timescale > 0 ? duration * 1000 / timescale : C.TIME_UNSET;
        }

        private static long number(byte[] b, int at, int size) {
            long value = 0;
            for (int i = 0; i < size; i++) {
                value = (value << 8) | (b[at + i] & 0xff);
            }
            return value;
        }
    }
}
