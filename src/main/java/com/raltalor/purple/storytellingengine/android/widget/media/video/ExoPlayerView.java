package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.raltalor.purple.android.app.purple.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * An ExoPlayer with its picture, a thumbnail shown while the video doesn't play, and its controls. Files and
 * {@code file://} paths are read from the device, web addresses through OkHttp.
 * <p/>
 * The view keeps its listeners across players: {@link #release(boolean)} gives the player up (for example while the
 * video plays in full screen) and {@link #reset()} makes a new one.
 */
public class ExoPlayerView extends FrameLayout implements Player.EventListener {

    private static final String USER_AGENT = "PurpleStorytelling";

    private static OkHttpClient httpClient;

    private final ImageView thumbnailView;

    private final ExoPlayerPlaybackControlView controlView;

    private final List<Player.EventListener> listeners = new ArrayList<>();

    private final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    private SimpleExoPlayer player;

    private boolean loop;

    private boolean keepScreenOnWhenPlaying;

    public ExoPlayerView(Context context) {
        super(context);
        thumbnailView = new ImageView(context);
        thumbnailView.setId(R.id.video_thumbnail);
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controlView = new ExoPlayerPlaybackControlView(context);
        addView(controlView);
        reset();
    }

    private static synchronized OkHttpClient httpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    /**
     * Makes a new player (giving up the current one) and attaches the listeners and controls to it.
     */
    public void reset() {
        if (player != null) {
            player.release();
        }
        player = ExoPlayerFactory.newSimpleInstance(getContext(), new DefaultRenderersFactory(getContext()),
                new DefaultTrackSelector(), new DefaultLoadControl());
        player.addListener(this);
        for (Player.EventListener listener : listeners) {
            player.addListener(listener);
        }
        controlView.setPlayer(player);
    }

    private SimpleExoPlayer player() {
        if (player == null) {
            reset();
        }
        return player;
    }

    public void addEventListener(Player.EventListener listener) {
        listeners.add(listener);
        if (player != null) {
            player.addListener(listener);
        }
    }

    public void removeEventListener(Player.EventListener listener) {
        listeners.remove(listener);
        if (player != null) {
            player.removeListener(listener);
        }
    }

    /**
     * Loads the video from a local path, a {@code file://} URL or a web address. As for the video frames
     * ({@code BitmapUtils.getVideoFrame}), a {@code file://} URL is the scheme before the file's path, not encoded:
     * the issue folders are named by the URL-encoded content id, whose {@code %} must stay.
     *
     * @param loop play the video again from the start when it ends
     * @throws IllegalArgumentException when the path is empty
     */
    public void setVideoPath(String path, boolean loop) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("No video path");
        }
        this.loop = loop;
        Uri uri = path.startsWith("/") || path.startsWith("file://")
                ? Uri.fromFile(new File(path.replaceFirst("^file://", ""))) : Uri.parse(path);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), bandwidthMeter,
                new OkHttpDataSourceFactory(httpClient(), USER_AGENT));
        player().prepare(new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri));
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player().setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player != null && player.getPlayWhenReady();
    }

    public void seekTo(long positionMs) {
        player().seekTo(positionMs);
    }

    /**
     * @return the position in milliseconds
     */
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * @return the duration in milliseconds, 0 while it is unknown
     */
    public long getDuration() {
        long duration = player != null ? player.getDuration() : C.TIME_UNSET;
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    /**
     * Stops playing and drops the loaded video; the player stays.
     */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Gives the player up.
     *
     * @param clearListeners also forget the listeners (the view is done); false keeps them for {@link #reset()}
     */
    public void release(boolean clearListeners) {
        if (player != null) {
            controlView.setPlayer(null);
            player.release();
            player = null;
        }
        if (clearListeners) {
            listeners.clear();
        }
        setKeepScreenOn(false);
    }

    public void setUseControls(boolean useControls) {
        controlView.setVisibility(useControls ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the window-mode button when allowed.
     *
     * @param fullscreen this view plays in full screen
     */
    public void setFullscreen(boolean allowWindowModeToggle, boolean fullscreen,
            ExoPlayerPlaybackControlView.FullscreenListener listener) {
        controlView.setFullscreenToggle(allowWindowModeToggle, fullscreen, listener);
    }

    public void setKeepScreenOnWhenPlaying(boolean keepScreenOnWhenPlaying) {
        this.keepScreenOnWhenPlaying = keepScreenOnWhenPlaying;
        updatePlayingState();
    }

    /**
     * Shows a frame of the video while it doesn't play.
     */
    public void setThumbnail(Bitmap bitmap) {
        thumbnailView.setImageBitmap(bitmap);
        updatePlayingState();
    }

    private void updatePlayingState() {
        boolean playing = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() == Player.STATE_READY;
        thumbnailView.setVisibility(playing ? View.INVISIBLE : View.VISIBLE);
        setKeepScreenOn(keepScreenOnWhenPlaying && playing);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_ENDED && loop && playWhenReady && player != null) {
            player.seekTo(0);
        }
        updatePlayingState();
    }
}
