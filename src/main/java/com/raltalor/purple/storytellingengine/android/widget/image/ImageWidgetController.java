/*
 * Drives the image widget: it creates a StorytellingImageView, styles it from the model's
 * appearance, and fills it with a drawable that a LoadImageTask loads on the engine's
 * "LazyLoadingThread" executor. Eager widgets load during loadContent and report readiness to the
 * callback when the task ends. Lazy widgets report ready at once, load when their view is shown in
 * attachImageView, and cancel or unload when it is hidden in detachImageView. The controller and
 * the task share loadState and loadTask: the task sets LOADED or clears loadTask, and cancelLoad
 * and unloadImage reset them. Tapping a widget whose tangibility is ALL opens
 * ImageFullscreenFragment.
 */
package com.raltalor.purple.storytellingengine.android.widget.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.StorytellingBundle;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.graphics.CutoutColorDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ImageLoader;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.StrokeDrawable;
import com.raltalor.purple.storytellingengine.android.util.AsyncLoadTask;
import com.raltalor.purple.storytellingengine.android.util.UrlUtils;
import com.raltalor.purple.storytellingengine.android.util.ViewUtils;
import com.raltalor.purple.storytellingengine.android.view.StorytellingView;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.TouchActionController;
import com.raltalor.purple.storytellingengine.android.widget.style.TextStyle;

import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller class for the image widget.
 * <p/>
 * The image will be loaded in the background using the {@link com.raltalor.purple.storytellingengine.android.graphics.ImageLoader}
 * provided by the associated {@link com.raltalor.purple.storytellingengine.android.StorytellingEngine}.
 */
public class ImageWidgetController extends TouchActionController {

    private static final Logger LOG5 = LoggerFactory.getLogger(ImageWidgetController.class);

    /**
     * Loader taken from the engine attribute "bitmapLoadingService", the same one the fullscreen
     * fragment uses.
     */
    private final ImageLoader bitmapLoader;

    /**
     * Fixed at construction; decides whether loading follows view visibility or happens during
     * loadContent.
     */
    private final boolean lazyLoad;

    /**
     * Task currently running, or null; cleared by cancelLoad and by the task's onFinished.
     */
    private LoadImageTask loadTask;

    /**
     * Stops a lazy widget from starting a second load and decides whether hiding the view cancels
     * a task or drops the image.
     */
    private LoadState loadState;

    private final ExecutorService executor;

    /**
     * Set in applyLayout; loadImage, unloadImage and LoadImageTask.onSuccess use it without a null
     * check, so applyLayout must have run before any load or unload.
     */
    private StorytellingImageView imageView;

    @Override
    protected View createView(ViewGroup parent) {
        return createImageView(parent);
    }

    @Override
    protected void showBackground(View backgroundView) {
        attachImageView((StorytellingImageView) backgroundView);
    }

    @Override
    protected void hideBackground(View backgroundView) {
        detachImageView((StorytellingImageView) backgroundView);
    }

    public ImageWidgetController(StorytellingEngine storytelling, ImageWidgetModel widget, AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        super(storytelling, widget, parent);
        bitmapLoader = (ImageLoader) storytelling.getAttribute("bitmapLoadingService");
        final boolean isUrlRemote = UrlUtils.isHttpUrl(widget.getImageUrl());
        final boolean isInteractive = storytelling.getConfig().isInteractive();
        // Example: a remote URL in a non-interactive engine with isEnabled() false gives lazyLoad
        // true; whenever isEnabled() is true the widget loads eagerly.
        lazyLoad = (isInteractive || isUrlRemote) && !isEnabled();
        loadState = LoadState.UNLOADED;
        executor = storytelling
                .getWidgetRegistry()
                .getThreadPoolExecutor("LazyLoadingThread");

    }

    protected StorytellingImageView createImageView(ViewGroup parent) {
        final Context context = storytelling
                .getEngineManager()
                .getContext();
        return new StorytellingImageView(context, this);
    }

    @Override
    protected void applyLayout(View view, ViewGroup parent) {
        super.applyLayout(view, parent);

        // Layout can be applied to other view types; only a StorytellingImageView is remembered
        // and styled.
        if (!(view instanceof StorytellingImageView)) {
            return;
        }

        imageView = (StorytellingImageView) view;
        ViewUtils.setBackgroundCompat(imageView, (Drawable) null);

        imageView.setContentDescription(((ImageWidgetModel) widget).getContentDescription());

        // Only fully tangible widgets get touch handling, matching the check in triggerActions
        // that opens the fullscreen view.
        if (STWidget.TangibilityType.ALL == ((ImageWidgetModel) widget).getTangibility()) {
            initImageView(imageView);
        }

        final TextStyle textStyle = ((ImageWidgetModel) widget).getAppearance();
        if (textStyle != null) {
            // The style's line height serves as the corner radius; the view multiplies it by the
            // controller scale when drawing.
            imageView.setBorderRadius(textStyle.getLineHeight());
            imageView.setBorderDrawable(StrokeDrawable.create(storytelling, textStyle));
            imageView.setBackgroundDrawable(CutoutColorDrawable.create(storytelling, textStyle));
            imageView.setShadowDrawable(ShadowDrawable.create(storytelling, textStyle));
        }
    }

    @Override
    protected void loadContent(StorytellingBundle config, ContentLoadedListener callback) {
        // Lazy widgets and widgets without a URL report loaded at once; lazy ones load later in
        // attachImageView.
        if (lazyLoad || TextUtils.isEmpty(((ImageWidgetModel) widget).getImageUrl())) {
            if (callback != null) {
                callback.onContentLoaded();
            }
        }
        else {
            loadContent(callback);
        }
    }

    @Override
    protected void releaseContent() {
        unloadImage();
    }

    @Override
    public void destroy() {
        super.destroy();
        unloadImage();
    }

    @Override
    protected void applyBackgroundScale(float factor) {
        if (view != null) {
            ((StorytellingImageView) view).setScaleFactor(factor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels any load still in flight; the view also reaches this from onDetachedFromWindow.
        cancelLoad();
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom) {
        super.onLayout(left, top, right, bottom);
        final StorytellingView storytellingView = (StorytellingView) storytelling.getView();
        final int ch = storytellingView.getHeight();
        final int cw = storytellingView.getWidth();
        final int chh = ch / 2;
        final int chw = cw / 2;
        // The clip rectangle reaches past the engine view by half its height or width; a view 1000
        // wide and 2000 high gives (-1000, -500, 1500, 3000).
        clipRect.set(-chh, -chw, cw + chw, ch + chh);
        // A loaded image is reloaded without animation or callback after each layout; otherwise
        // visibility is recomputed with an empty rect.
        if (loadState == LoadState.LOADED) {
            loadImageSilently();
        }
        else {
            updateVisibility(new Rect());
        }
    }

    protected void attachImageView(StorytellingImageView backgroundView) {
        super.showBackground(backgroundView);
        if (lazyLoad) {
            // Only an UNLOADED widget starts a load, with fade-in, so showing it again while
            // LOADING or LOADED does nothing.
            if (loadState == LoadState.UNLOADED) {
                loadImage(true, null);
            }
        }
    }

    protected void detachImageView(StorytellingImageView backgroundView) {
        super.hideBackground(backgroundView);
        if (lazyLoad) {
            // Hiding a LOADING widget cancels its task and hiding a LOADED one drops its drawable;
            // both end UNLOADED.
            switch (loadState) {
                case LOADING:
                    cancelLoad();
                    break;
                case LOADED:
                    unloadImage();
                    break;
            }
        }
    }

    private void loadContent(ContentLoadedListener callback) {
        loadImage(false, callback);
    }

    private void loadImage(boolean animateOnLoad, ContentLoadedListener callback) {
        // The state becomes LOADING before the URL check, so an empty URL goes straight to LOADED
        // without starting a task.
        loadState = LoadState.LOADING;
        if (TextUtils.isEmpty(((ImageWidgetModel) widget).getImageUrl())) {
            loadState = LoadState.LOADED;
            return;
        }

        // The task starts only once imageView has been laid out, because onPreExecute and
        // onSuccess work on that view.
        ViewUtils.runWhenLaidOut(imageView, () -> startLoadTask(animateOnLoad, callback));
    }

    private void startLoadTask(boolean animateOnLoad, ContentLoadedListener callback) {
        loadTask = new LoadImageTask(animateOnLoad, callback);
        try {
            // Any exception from submitting the task is only logged at debug level; loadState
            // stays LOADING.
            loadTask.executeOnExecutor(executor);
        }
        catch (Exception e) {
            LOG5.debug("Failed to load image: {}", e.toString());
        }
    }

    private void loadImageSilently() {
        loadImage(false, null);
    }

    private void cancelLoad() {
        if (loadTask != null) {
            // The state is reset only when a task exists; with no task, loadState is left as it
            // is.
            loadState = LoadState.UNLOADED;
            // onSuccess checks isCancelled, so a result that arrives after this does not reach the
            // view.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void unloadImage() {
        cancelLoad();
        // The drawable is cleared even when no task was running, so the view drops its reference
        // to the image.
        imageView.setImageDrawable(null);
        loadState = LoadState.UNLOADED;
    }

    private void initImageView(StorytellingImageView view) {
        setupTouchHandling(view);
    }

    @Override
    protected void triggerActions(View sender) {
        super.triggerActions(sender);

        if (STWidget.TangibilityType.ALL == ((ImageWidgetModel) widget).getTangibility()) {
            final ImageFullscreenFragment fragment = ImageFullscreenFragment.newInstance(storytelling.getConfig(), (ImageWidgetModel) widget);

            // The host activity is found from the context of the window's content view, and it
            // must be a FragmentActivity for the cast.
            FragmentActivity activity = (FragmentActivity) com.raltalor.purple.android.commons.f.ContextUtils.getActivityContext(imageView.getRootView().findViewById(android.R.id.content).getContext());
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();

            // Any earlier fullscreen entry is popped first, so a repeated tap replaces the
            // previous fullscreen image instead of stacking another.
            fragmentManager.popBackStackImmediate("image_fullscreen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (storytelling.isDestroyed()) {
                return; // the tap's actions left the page (the in-app browser took its place): no zoom view
            }

            // Added over android.R.id.content and recorded under the same name that the pop above
            // looks for, so Back removes it.
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, fragment)
                    .addToBackStack("image_fullscreen")
                    .commit();
        }
    }

    /**
     * Loads one scaled drawable in the background, puts it in the view, optionally fades the view
     * in, and reports readiness through notifyLoaded on both success and failure.
     */
    private class LoadImageTask extends AsyncLoadTask<Void, Void, Drawable> {

        private final boolean animateOnLoad;

        private final ContentLoadedListener callback;

        LoadImageTask(boolean animateOnLoad, ContentLoadedListener callback) {
            this.animateOnLoad = animateOnLoad;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (animateOnLoad && imageView != null) {
                // Alpha 0 hides the view until onSuccess animates it back to the model's alpha.
                imageView.setAlpha(0.0f);
            }
        }

        @Override
        public Drawable loadInBackground(Void... voids) throws Exception {

            // Lowers the worker thread's priority so decoding competes less with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            return loadBitmap();
        }

        @Override
        protected void onSuccess(Drawable result) {
            if (isCancelled()) {
                return;
            }
            loadState = LoadState.LOADED;
            imageView.setImageDrawable(result);
            // Fades to the model's alpha over 100 ms; the shadow then shows only if the final
            // alpha is at least 1, the same rule as StorytellingImageView.setAlpha.
            if (animateOnLoad) {
                imageView
                        .animate()
                        .alpha(((ImageWidgetModel) widget).getAlpha())
                        .setDuration(100)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                final StorytellingImageView imageView = ImageWidgetController.this.imageView;
                                if (imageView != null) {
                                    final ShadowDrawable shadowDrawable = imageView.getShadowDrawable();
                                    if (shadowDrawable != null) {
                                        shadowDrawable.setVisible(imageView.getAlpha() >= 1.0f, false);
                                    }

                                }
                            }
                        })
                        .start();
            }
            notifyLoaded();
        }

        @Override
        protected void onFinished() throws RuntimeException {
            // Clearing the reference tells cancelLoad that no task is running.
            ImageWidgetController.this.loadTask = null;
        }

        @Override
        protected void onFailure(Exception e) throws RuntimeException {
            // Interruptions are logged at debug level and other errors at error level; in both
            // cases the widget is still marked ready below.
            if (e instanceof InterruptedException) {
                LOG5.debug("Cancelled loading image: {}", e);
            }
            else {
                LOG5.error("Error loading image: {}", e, e);
            }
            notifyLoaded();
        }

        private void notifyLoaded() {
            final WidgetState state = getState();
            // Because && binds tighter than ||, this reads (lazyLoad && state != LOADING) || state
            // == DESTROYED; for example, a lazy widget already READY that reloads after being
            // shown again changes no state and calls no callback.
            if (lazyLoad && state != WidgetState.LOADING || state == WidgetState.DESTROYED) {
                return;
            }
            setState(WidgetState.READY);
            if (callback != null) {
                callback.onContentLoaded();
            }
        }

        private Drawable loadBitmap() {

            final float densityFactor = scale;
            // The requested size is the model size times the controller scale; for example,
            // 200x100 at scale 2.5 gives 500x250, and the int cast drops any fraction.
            final int requestedWidth = (int) (((ImageWidgetModel) widget).getWidth() * densityFactor);
            final int requestedHeight = (int) (((ImageWidgetModel) widget).getHeight() * densityFactor);

            return bitmapLoader.loadScaledDrawable(((ImageWidgetModel) widget).getImageUrl(), requestedWidth, requestedHeight);
        }
    }

    private enum LoadState {
        UNLOADED,
        LOADING,
        LOADED
    }

}
