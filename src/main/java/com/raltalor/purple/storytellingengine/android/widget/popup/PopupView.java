/*
 * Renders a popup and animates its appearance: show and hide fade the alpha over the configured
 * durations, or switch at once when a duration is 0 or the view exceeds the maximum texture size.
 * In a fullscreen mode the view is moved from its parent into the engine's container view while
 * shown and put back with its saved layout params once hidden. Children are positioned per
 * fullscreen mode in layoutChild, and a foreground drawable is painted over the content. The view
 * calls back into PopupController for bound updates and makeReady during these transitions.
 */
package com.raltalor.purple.storytellingengine.android.widget.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.raltalor.purple.storytellingengine.android.StorytellingEngineManager;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.WidgetContainerView;
import com.raltalor.purple.storytellingengine.android.widget.WidgetView;

public class PopupView extends WidgetContainerView implements WidgetView<PopupModel, PopupController> {

    private final PopupController controller;

    /**
     * Alpha the current or last fade heads to: 1 while showing, 0 while hiding.
     */
    protected float targetAlpha;

    /**
     * Saved by moveToFullscreenLayer together with originalLayoutParams, and used by restoreParent
     * to put the view back.
     */
    protected ViewGroup originalParent;

    protected ViewGroup.LayoutParams originalLayoutParams;

    private float fadeInDuration;

    private float fadeOutDuration;

    /**
     * Running fade, or null; cleared when a fade ends or is cancelled.
     */
    private ViewPropertyAnimatorCompat fadeAnimator;

    private Drawable foregroundDrawable;

    public PopupView(final Context context, final PopupController controller) {
        super(context, controller);
        this.controller = controller;
    }

    public PopupController getController() {
        return this.getPopupController();
    }

    @Override
    protected void layoutChild(final View view, final Rect bounds) {
        final FullscreenMode fullscreenMode = ((PopupModel) this.controller.getWidget()).getFullscreenMode();

        // FILL_TO_WIDTH pins the child to the top-left at its measured width, height capped to
        // this view's height; FILL_INSIDE centres it at its measured size; any other non-OFF mode
        // leaves the bounds as given.
        if (fullscreenMode != FullscreenMode.OFF) {
            final int viewWidth = bounds.right - bounds.left;
            final int viewHeight = bounds.bottom - bounds.top;

            final int childWidth = view.getMeasuredWidth();
            final int childHeight = view.getMeasuredHeight();

            if (fullscreenMode == FullscreenMode.FILL_TO_WIDTH) {
                bounds.left = 0;
                bounds.top = 0;
                bounds.right = childWidth;
                bounds.bottom = Math.min(viewHeight, childHeight);
            } else if (fullscreenMode == FullscreenMode.FILL_INSIDE) {
                // Halves are truncated separately. Example: view 1080x1920 and child 800x600 give
                // left 540 - 400 = 140, top 960 - 300 = 660, right 940, bottom 1260.
                bounds.left = viewWidth / 2 - childWidth / 2;
                bounds.top = viewHeight / 2 - childHeight / 2;
                bounds.right = bounds.left + childWidth;
                bounds.bottom = bounds.top + childHeight;
            }
        } else {
            super.layoutChild(view, bounds);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Drawn after the content so it sits on top, stretched over the whole view.
        final Drawable backgroundDrawable = this.foregroundDrawable;
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0, this.getWidth(), this.getHeight());
            backgroundDrawable.draw(canvas);
        }
    }

    public PopupController getPopupController() {
        return this.controller;
    }

    @Override
    public PopupModel getModel() {
        return (PopupModel) this.controller.getWidget();
    }

    @Override
    public void setForegroundDrawable(final Drawable drawable) {
        this.foregroundDrawable = drawable;
    }

    @Override
    public Drawable getForegroundDrawable() {
        return this.foregroundDrawable;
    }

    public float getFadeInDuration() {
        return this.fadeInDuration;
    }

    public void setFadeInDuration(final float fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    public float getFadeOutDuration() {
        return this.fadeOutDuration;
    }

    public void setFadeOutDuration(final float fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
    }

    public void show(final Runnable runnable) {
        // A zero fade-in duration makes the show immediate.
        this.showAnimated(this.fadeInDuration == 0, runnable);
    }

    public void showAnimated(final boolean immediate, final Runnable runnable) {
        // Stops a pending fade so a show and a hide do not overlap.
        this.cancelAnimation();
        if (this.getModel().getFullscreenMode() != FullscreenMode.OFF) {
            this.moveToFullscreenLayer();

        }
        this.setVisibility(VISIBLE);
        final Handler h = this.getHandler();
        // One-shot listener: removes itself and pushes an empty Rect through updateBoundsBase just
        // before the next draw, once the view is visible.
        this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                PopupView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                PopupView.this.controller.updateBoundsBase(new Rect());
                return true;
            }
        });
        // The fade renders through a layer (withLayer) and is used only when both dimensions are
        // within the max texture size; it starts at alpha 0 and its duration is rounded to
        // milliseconds, e.g. 0.35 s gives 350. Otherwise the callback is posted right away.
        if (!immediate && this.fitsScreen()) {
            this.setAlpha(0.0f);

            this.targetAlpha = 1;
            this.fadeAnimator = ViewCompat.animate(this).alpha(this.targetAlpha).withLayer().setListener(
                new ViewPropertyAnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(final View view) {
                        PopupView.this.fadeAnimator = null;
                        if (runnable != null) {
                            // The callback is posted to the view's handler rather than run inside
                            // the animation callback.
                            h.post(runnable);
                        }
                    }
                }).setDuration(Math.round(this.fadeInDuration * 1000));
        } else {
            if (runnable != null) {
                h.post(runnable);
            }
        }
    }

    /**
     * By default the popup will animate out
     */
    public void hide() {
        // Immediate when fadeOutDuration is 0.
        this.hideAnimated(this.fadeOutDuration == 0);
    }

    public boolean isVisible() {
        return this.getVisibility() == VISIBLE;
    }

    /**
     * Navigates up the tree to the root view and move this view to the fullscreen container view.
     */
    private void moveToFullscreenLayer() {
        // The container is found from the root view by the configured id; the current parent and
        // params are kept so restoreParent can undo this.
        final int containerId = this.controller.getStorytelling().getConfig().getContainerId();
        final ViewGroup fullscreentLayer = (ViewGroup) this.getRootView().findViewById(containerId);
        this.originalLayoutParams = this.getLayoutParams();
        this.originalParent = (ViewGroup) this.getParent();
        this.originalParent.removeView(this);

        fullscreentLayer.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void restoreParent() {
        // Does nothing if the view was never moved.
        if (this.originalParent != null) {
            ((ViewGroup) this.getParent()).removeView(this);
            this.originalParent.addView(this, this.originalLayoutParams);
        }
    }

    private void hideAnimated(final boolean immediate) {
        this.cancelAnimation();
        // Same size check as in showAnimated; the view becomes invisible only once the fade ends,
        // through finishHide.
        if (!immediate && this.fitsScreen()) {
            this.targetAlpha = 0;

            this.fadeAnimator = ViewCompat.animate(this).alpha(this.targetAlpha).withLayer().setListener(
                new ViewPropertyAnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(final View view) {
                        PopupView.this.fadeAnimator = null;
                        PopupView.this.finishHide();
                    }
                }).setDuration(Math.round(this.fadeOutDuration * 1000));
            this.fadeAnimator.start();
        } else {
            this.finishHide();
        }
    }

    private void cancelAnimation() {
        if (this.fadeAnimator != null) {
            this.fadeAnimator.cancel();
            this.fadeAnimator = null;
            this.fadeAnimator = null;
        }
    }

    private void finishHide() {
        // makeReady runs first because PopupController forwards it only while the view is still
        // visible.
        this.controller.makeReady();
        // Alpha goes back to 1, so a later immediate show is opaque after a fade-out left it at 0.
        this.setAlpha(1.0f);
        this.setVisibility(INVISIBLE);
        // Uses updateBoundsBase because onVisibilityChanged would now drop the call.
        this.controller.updateBoundsBase(new Rect());
        if (this.getModel().getFullscreenMode() != FullscreenMode.OFF) {
            this.restoreParent();
        }
    }

    private boolean fitsScreen() {
        // Compares the current size with the max texture size on both axes, inclusive.
        final boolean fitsScreenHorizontally = this.getWidth() <= StorytellingEngineManager.getMaxTextureSize();
        final boolean fitsScreenVertically = this.getHeight() <= StorytellingEngineManager.getMaxTextureSize();
        return fitsScreenVertically && fitsScreenHorizontally;
    }
}
