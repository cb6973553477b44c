/*
 * Connects a MediaWidget's settings and signal bindings to its MediaPlayerView and passes the
 * engine's lifecycle calls on to the view. applyLayout() copies the widget settings onto the view;
 * loadContent() resolves the media location on an I/O thread, then on the main thread sets the
 * path, sets the playing state, registers this controller with the signal dispatcher for each
 * binding and notifies the listener. releaseContent() undoes that work, and signal values are
 * answered through provideValues() and onValueChanged().
 */
package com.raltalor.purple.storytellingengine.android.widget.media;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingBundle;
import com.raltalor.purple.storytellingengine.android.util.UrlUtils;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.SignalDispatcher;
import com.raltalor.purple.storytellingengine.android.widget.SignalEvaluator;
import com.raltalor.purple.storytellingengine.android.widget.SignalInput;
import com.raltalor.purple.storytellingengine.android.widget.ValueObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Widget controller to manage an instance of a {@link MediaWidget}
 */
public abstract class MediaWidgetController<W extends MediaWidget, V extends MediaPlayerView> extends AbstractWidgetController<W, V> implements ValueObserver {
    private static final Logger LOG6 = LoggerFactory.getLogger(MediaWidgetController.class);

    private final SignalDispatcher bindingManager;
    private Disposable loadSubscription;

    protected MediaWidgetController(StorytellingEngine storytelling, W widget, AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        super(storytelling, widget, parent);
        // Bindings are registered with and removed from the engine's action listener.
        this.bindingManager = storytelling.getActionListener();
    }

    @Override
    protected void applyLayout(View v, ViewGroup container) {
        super.applyLayout(v, container);
        if (v instanceof MediaPlayerView) {
            MediaPlayerView mediaPlayerView = (MediaPlayerView) v;
            mediaPlayerView.setAutoPlay(widget.isAutoPlay());
            mediaPlayerView.setLoop(widget.isLoop());
            mediaPlayerView.setShowControlsAndUpdate(widget.isShowControls());
            // Seconds become whole milliseconds by truncation: 1.5 s gives 1500, 0.0004 s gives 0.
            mediaPlayerView.setStartDelay((int) (widget.getStartDelaySeconds() * 1000));
        }
    }

    @Override
    protected void loadContent(StorytellingBundle bundle, ContentLoadedListener listener) {
        // onComplete follows onNext, so bindings are registered only after the path is set; on
        // error the listener is still told the content is loaded, but no bindings are registered.
        loadSubscription = Observable.fromCallable(this::initActions).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyMediaPath, error -> reportLoadError(listener, error),
                        () -> loadBindings(listener));
    }

    /**
     * Never returns null, which fromCallable would turn into an error: an empty or missing URL, or
     * a local path the content provider cannot resolve, yields "", a URL accepted by
     * UrlUtils.isHttpUrl is returned unchanged, and anything else becomes the provider's absolute
     * path.
     */
    private String initActions() throws Exception {
        // resolve the media path to a URL or a local file path
        String url = widget.getMediaUrl();
        if (!TextUtils.isEmpty(url)) {
            if (UrlUtils.isHttpUrl(url)) return url;
            String filePath = storytelling.getConfig().getContentProvider().getAbsolutePath(url);
            if (TextUtils.isEmpty(filePath)) return "";
            url = filePath;
        } else url = "";
        return url;
    }

    private void applyMediaPath(String url) throws Exception {
        // Runs on the main thread after the I/O work, so the view is checked again here.
        if (view != null) ((MediaPlayerView) view).setMediaFilePath(url);
    }

    private static void reportLoadError(ContentLoadedListener listener, Throwable error) throws Exception {
        LOG6.warn("Error loading media file: {}", error.getMessage());
        if (listener != null) listener.onContentLoaded();
    }

    private void loadBindings(ContentLoadedListener listener) throws Exception {
        List<SignalInput> bindings = widget.getBindings();
        // The playing state is true exactly when the widget has at least one binding.
        if (view != null) ((MediaPlayerView) view).setPlaying(!bindings.isEmpty());
        for (SignalInput binding : bindings) bindingManager.register(this, binding);
        if (listener != null) listener.onContentLoaded();
    }

    @Override
    protected void releaseContent() {
        // Disposing first stops pending load callbacks from setting a path or registering bindings
        // after release.
        if (loadSubscription != null) {
            loadSubscription.dispose();
            loadSubscription = null;
        }
        for (SignalInput binding : widget.getBindings()) {
            bindingManager.unregister(this, binding);
        }
        // reset() also clears the view's load-failed state, so a later load can start again.
        if (view != null) ((MediaPlayerView) view).reset();
    }

    @Override
    public void start2() {
        super.start2();
        // super runs first and then the view's auto-play start, whereas resume and pause act on
        // the view before calling super.
        if (view != null) ((MediaPlayerView) view).start();
    }

    @Override
    public void resume() {
        if (view != null) ((MediaPlayerView) view).resume();
        super.resume();
    }

    @Override
    public void pause() {
        if (view != null) ((MediaPlayerView) view).pause();
        super.pause();
    }

    @Override
    public void makeReady() {
        if (view != null) ((MediaPlayerView) view).stop();
        super.makeReady();
    }

    @Override
    public void provideValues(SignalEvaluator evaluator) {
        // Exposes "duration" to signal expressions, or 0 when there is no view.
        evaluator.setVariable("duration", view != null ? ((MediaPlayerView) view).getDuration() : 0L);
    }

    @Override
    public void onValueChanged(SignalEvaluator evaluator, double value) {
        String property = evaluator.getSignalInput().getProperty();
        MediaPlayerView playerView = (MediaPlayerView) view;
        // Only "currentMediaTime" is handled; values for other properties are ignored.
        switch (property) {
            case "currentMediaTime":
                if (view != null) {
                    // The start delay is subtracted and the result clamped to [0, duration]: with
                    // delay 2000 and duration 10000, a value of 5000 seeks to 3000, 1000 seeks to
                    // 0 and 15000 seeks to 10000.
                    long seekPosition = ((long) value) - playerView.getStartDelay();
                    long duration = playerView.getDuration();
                    playerView.seekTo(Math.max(0, Math.min(seekPosition, duration)));
                }
                break;
        }
    }
}
