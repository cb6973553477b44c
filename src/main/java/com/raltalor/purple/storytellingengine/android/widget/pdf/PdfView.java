/*
 * Draws a PDF widget by handing page painting to a PdfPageRenderer, created in the constructor,
 * which calls back through onUpdated to request a redraw. The controller starts and stops
 * rendering and answers measurement and swipe queries. onDraw gives the renderer only the locally
 * visible part of the view, divided by the combined scale of enclosing stages, then paints any
 * foreground on top. A touch-down the superclass leaves unhandled is claimed only if the view is
 * not fully transparent and the area under the finger needs no rendering.
 */
package com.raltalor.purple.storytellingengine.android.widget.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowLayerDrawable;
import com.raltalor.purple.storytellingengine.android.util.WidgetTree;
import com.raltalor.purple.storytellingengine.android.widget.WidgetView;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageView;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A PDF view.
 */
public class PdfView extends View implements WidgetView<PdfModel,PdfController>, PdfPageRenderer.OnUpdateListener {

    private static final Logger logger = LoggerFactory.getLogger(PdfView.class);

    @NotNull
    private final PdfController controller;

    @NotNull
    private final PdfPageRenderer renderer;

    @NotNull
    private final Rect visibleRect = new Rect();

    /**
     * Half the platform's scaled touch slop, used as the half-width of the square probed around a
     * touch-down point.
     */
    private final float touchSlop;

    @Nullable
    private Drawable foregroundDrawable;


    public PdfView(Context context, @NotNull PdfController controller) {
        super(context);
        this.controller = controller;
        touchSlop = (float) ViewConfiguration.get(context).getScaledTouchSlop() / 2;
        PdfModel model = (PdfModel) controller.getWidget();
        // At construction, thumbnails are cached only for a disabled controller whose model
        // rotation compares equal to zero. setThumbnailRenderingEnabled can later replace this
        // with the model's flag.
        boolean cacheThumbnails = !controller.isEnabled();
        cacheThumbnails = cacheThumbnails && Float.compare(model.getRotation(), 0.0f) == 0;
        renderer = new PdfPageRenderer(controller.getStorytelling(), model, this, cacheThumbnails);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // A direction is also reported as scrollable when the controller has a swipe for it.
        return super.canScrollVertically(direction) || controller.hasVerticalSwipe(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction) || controller.hasHorizontalSwipe(direction);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The controller decides the size, returning the width at index 0 and the height at index
        // 1.
        int[] dims = controller.measure(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(dims[0], dims[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isLocallyVisible(visibleRect)) {
            float scale;
            scale = 1.0f;
            // The scale is the product of getScaleX over every enclosing StageView. For example,
            // stages scaled 2 and 0.5 give 1.
            List<StageView> parentStageViews = WidgetTree.getParentViews(this, StageView.class);
            for (int i = 0, size = parentStageViews.size(); i<size; i++) {
                scale *= parentStageViews.get(i).getScaleX();
            }
            // TODO consider the StageView's translation as well, which is not applied to
            // getLocalVisibleRect()
            visibleRect.left /= scale;
            visibleRect.top /= scale;
            visibleRect.right /= scale;
            visibleRect.bottom /= scale;
            // The rectangle above is mapped back to unscaled units, so a right edge of 800 under
            // scale 2 becomes 400. The scale is passed on for the renderer's own use.
            renderer.draw(canvas, visibleRect, scale);
        }
        // The foreground is drawn even when the visibility check fails, and is stretched over the
        // whole view.
        Drawable foreground = foregroundDrawable;
        if (foreground != null) {
            foreground.setBounds(0, 0, getWidth(), getHeight());
            foreground.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The renderer learns the new size so its page layout follows the view.
        if (renderer != null) {
            renderer.setViewSize(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        boolean handled = super.onTouchEvent(event);
        // Only a touch-down left unhandled by the superclass gets this check. Returning true for
        // it claims the rest of that gesture.
        if (!handled && action == MotionEvent.ACTION_DOWN) {
            float alpha = getAlpha();
            boolean notRendered = false;
            if (renderer != null) {
                float x = event.getX();
                float y = event.getY();
                // The probed square is clamped to the view. A touch at 5,5 with a slop of 8 probes
                // 0,0 to 13,13.
                int l = (int) Math.max(0, x - touchSlop);
                int t = (int) Math.max(0, y - touchSlop);
                int r = (int) Math.min(getWidth(), x + touchSlop);
                int b = (int) Math.min(getHeight(), y + touchSlop);
                notRendered = renderer.needsRender(new Rect(l, t, r, b));
            }
            // A fully transparent view, or an area that still needs rendering, returns false so
            // the touch passes on.
            handled = !(alpha == 0.0f || notRendered);
        }
        return handled;
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (getBackground() instanceof ShadowLayerDrawable) {
            ShadowDrawable shadowDrawable = ((ShadowLayerDrawable) getBackground()).getShadow();
            if (shadowDrawable != null) {
                // A shadow inside a ShadowLayerDrawable background shows only at full opacity, so
                // alpha 0.5 hides it.
                shadowDrawable.setVisible(alpha >= 1.0f, false);
            }
        }
    }

    @Override
    public void onUpdated() {
        // postInvalidate lets the renderer report updates from any thread, while the redraw itself
        // runs on the UI thread.
        postInvalidate();
    }

    @NotNull
    @Override
    public PdfController getController() {
        return controller;
    }

    @Override
    public PdfModel getModel() {
        return (PdfModel) controller.getWidget();
    }

    @Override
    public void setForegroundDrawable(@NotNull Drawable foregroundDrawable) {
        this.foregroundDrawable = foregroundDrawable;
    }

    @Nullable
    @Override
    public Drawable getForegroundDrawable() {
        return foregroundDrawable;
    }

    /**
     * The controller calls this on every visibility update while the view is near the screen, so
     * load can run many times in a row.
     */
    public void startRendering() {
        renderer.load();
    }

    public void stopRendering() {
        renderer.recycle();
    }

    public void setDocumentBackgroundColor(@ColorInt int color) {
        renderer.setBackgroundColor(color);
    }

    public void setThumbnailRenderingEnabled(boolean enabled) {
        renderer.setCacheThumbnails(enabled);
    }

    /**
     * outRect receives the visible part in this view's own coordinates, and the result decides
     * whether onDraw hands pages to the renderer.
     */
    private boolean isLocallyVisible(@NotNull Rect outRect) {
        try {
            return getLocalVisibleRect(outRect);
        } catch (StackOverflowError ignore) {
            // treat the view as visible if the visibility check overflows the stack
            return true;
        }
    }
}
