/*
 * Custom View that draws an image widget in layers: shadow, background, image, then border, all
 * sized to the view's bounds. Measuring, scroll checks and size changes are handed to the owning
 * ImageWidgetController, which sets the styled drawables in applyLayout and the image after each
 * load. An ACTION_DOWN that nothing else consumed is claimed only over visible image content, and
 * for a TiledBitmapDrawable only where the touched pixels are not transparent, so such touches are
 * not consumed there.
 */
package com.raltalor.purple.storytellingengine.android.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.StrokeDrawable;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.WidgetView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorytellingImageView extends View implements WidgetView<ImageWidgetModel, ImageWidgetController> {

    private static final Logger LOG = LoggerFactory.getLogger(StorytellingImageView.class);
    /**
     * Holds (0, 0, width, height); updated in onSizeChanged and applied to each drawable set
     * later.
     */
    private final Rect drawableBounds = new Rect();
    private final ImageWidgetController controller;
    /**
     * System touch slop in pixels; used as the side of the square checked for transparency.
     */
    private final int touchSlop;
    private Drawable backgroundDrawable;
    private StrokeDrawable borderDrawable;
    protected ShadowDrawable shadowDrawable;
    private Drawable imageDrawable;
    private Drawable foregroundDrawable;
    /**
     * Reused between draws while its size matches the view.
     */
    private Bitmap roundedBitmap;
    /**
     * Unscaled radius; multiplied by the controller scale when drawing.
     */
    private int borderRadius;

    public ImageWidgetController getController() {
        return getImageController();
    }

    public StorytellingImageView(Context context, ImageWidgetController controller) {
        super(context);
        this.controller = controller;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Also reports scrollable when the widget has a swipe in that direction.
        return super.canScrollVertically(direction) || controller.hasVerticalSwipe(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction) || controller.hasHorizontalSwipe(direction);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The controller returns the width and height as a two-element array.
        final int[] dims = controller.measure(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(dims[0], dims[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (imageDrawable == null) {
            // Nothing to display
            return;
        }

        if (shadowDrawable != null) {
            // The shadow is given the current image on every draw, so it follows image changes.
            shadowDrawable.setContentDrawable(imageDrawable);
            shadowDrawable.draw(canvas);
        }

        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        }

        final int w = getWidth();
        final int h = getHeight();

        // The rounded path is used only when a radius is set and the view is smaller than the
        // canvas's maximum bitmap size; otherwise the image is drawn without rounding.
        if (borderRadius > 0 && h < canvas.getMaximumBitmapHeight() && w < canvas.getMaximumBitmapWidth()) {
            if (roundedBitmap == null || roundedBitmap.getWidth() != w || roundedBitmap.getHeight() != h) {
                roundedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }

            imageDrawable.setBounds(drawableBounds);
            imageDrawable.draw(canvas);

            final RoundedBitmapDrawable cornerDrawable = RoundedBitmapDrawableFactory.create(getResources(), roundedBitmap);
            cornerDrawable.setBounds(drawableBounds);
            // Example: borderRadius 8 at controller scale 2 gives a 16 px corner radius.
            cornerDrawable.setCornerRadius(borderRadius * controller.getScale());
            cornerDrawable.draw(canvas);
        }
        else {
            imageDrawable.setBounds(drawableBounds);
            imageDrawable.draw(canvas);
        }

        if (borderDrawable != null) {
            borderDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Platform handling runs first; its result is replaced only for an unconsumed ACTION_DOWN.
        boolean touchEventConsumed = super.onTouchEvent(event);

        final Drawable drawable = getImageDrawable();

        boolean transparent = getAlpha() == 0.0f;
        boolean noImage = drawable == null;
        boolean transparentPixel = false;

        final int action = MotionEventCompat.getActionMasked(event);

        if (!touchEventConsumed && action == MotionEvent.ACTION_DOWN) {

            if (drawable instanceof TiledBitmapDrawable) {
                final TiledBitmapDrawable bitmapDrawable = (TiledBitmapDrawable) drawable;

                final float x = event.getX();
                final float y = event.getY();

                final int bw = bitmapDrawable.getIntrinsicWidth();
                final int bh = bitmapDrawable.getIntrinsicHeight();
                final int w = getWidth();
                // Maps the touch into bitmap pixels, using the width ratio for both axes; a 4000
                // px wide bitmap in a 1000 px wide view gives pf 4, so a touch at (100, 50) maps
                // to (400, 200).
                final float pf = bw / (float) w;

                final float px = x * pf;
                final float py = y * pf;

                // Takes half the slop on each side, clamped to the bitmap; with slop 16, the point
                // (400, 200) gives the square (392, 192)-(408, 208).
                final float ph = touchSlop / 2.0f;
                final int left = (int) Math.max(0, px - ph);
                final int top = (int) Math.max(0, py - ph);
                final int right = (int) Math.min(bw, px + ph);
                final int bottom = (int) Math.min(bh, py + ph);

                transparentPixel = bitmapDrawable.isRegionTransparent(new Rect(left, top, right, bottom));
            }

            // Only touches on a visible, non-transparent part of the image are consumed
            touchEventConsumed = !transparent && !noImage && !transparentPixel;
        }

        return touchEventConsumed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The controller's onLayout runs first; it recomputes the clip rect and reloads an image
        // that is already LOADED.
        controller.onLayout(w, h, oldw, oldh);

        drawableBounds.set(0, 0, w, h);
        if (shadowDrawable != null) {
            this.shadowDrawable.setBounds(drawableBounds);
        }
        if (backgroundDrawable != null) {
            this.backgroundDrawable.setBounds(drawableBounds);
        }
        if (borderDrawable != null) {
            this.borderDrawable.setBounds(drawableBounds);
        }
        if (imageDrawable != null) {
            this.imageDrawable.setBounds(drawableBounds);
        }
        // Queues a redraw so the new bounds take effect.
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching cancels any pending load through the controller's onResume.
        controller.onResume();
        super.onDetachedFromWindow();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        // Any drawable that names this view as its callback, such as the shadow, redraws the whole
        // view.
        invalidate();
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (shadowDrawable != null) {
            // The shadow is visible only at full opacity; LoadImageTask applies the same rule
            // again after its fade.
            shadowDrawable.setVisible(alpha >= 1.0f, false);
        }
    }

    public ImageWidgetController getImageController() {
        return controller;
    }

    @Override
    public ImageWidgetModel getModel() {
        return (ImageWidgetModel) controller.getWidget();
    }

    @Override
    public void setForegroundDrawable(Drawable drawable) {
        this.foregroundDrawable = drawable;
    }

    @Override
    public Drawable getForegroundDrawable() {
        return this.foregroundDrawable;
    }

    public void setScaleFactor(float scaleFactor) {
        if (borderDrawable != null) {
            borderDrawable.setScale(scaleFactor);
        }
        if (shadowDrawable != null) {
            shadowDrawable.setScale(scaleFactor);
        }
        invalidate();
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
    }

    public void setBorderDrawable(StrokeDrawable borderDrawable) {
        this.borderDrawable = borderDrawable;
    }

    public void setShadowDrawable(ShadowDrawable drawable) {
        this.shadowDrawable = drawable;
        if (this.shadowDrawable != null) {
            this.shadowDrawable.setMode(ShadowDrawable.ShadowMode.REAL);
            // With this view as the callback, shadow invalidations reach invalidateDrawable.
            this.shadowDrawable.setCallback(this);
        }
    }

    public ShadowDrawable getShadowDrawable() {
        return shadowDrawable;
    }

    @Override
    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        if (backgroundDrawable != null) {
            // Bounds are applied here, so a drawable set after onSizeChanged still fills the view.
            backgroundDrawable.setBounds(drawableBounds);
        }
        this.backgroundDrawable = backgroundDrawable;
        postInvalidate();
    }


    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            // Same bounds rule as the background, so an image that arrives after layout is drawn
            // at full size.
            drawable.setBounds(drawableBounds);
        }
        this.imageDrawable = drawable;
        postInvalidate();
    }

    public Drawable getImageDrawable() {
        return imageDrawable;
    }
}
