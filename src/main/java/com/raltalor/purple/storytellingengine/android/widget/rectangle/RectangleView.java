/*
 * Shows a rectangle widget as a plain View and leaves its size and scroll ability to the
 * controller. It paints an optional foreground drawable over the normal content and claims
 * touch-down events that nothing else handled. The controller is fixed at construction and is the
 * only source of the model.
 */
package com.raltalor.purple.storytellingengine.android.widget.rectangle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowLayerDrawable;
import com.raltalor.purple.storytellingengine.android.util.ViewUtils;
import com.raltalor.purple.storytellingengine.android.widget.WidgetView;

/**
 * {@link View} representation of the {@link RectangleModel}.
 */
public class RectangleView extends View implements WidgetView<RectangleModel, RectangleController> {

    private final RectangleController controller;

    private Drawable foregroundDrawable;

    @Override
    public RectangleController getController() {
        return getRectangleController();
    }

    public RectangleView(Context context, RectangleController controller) {
        super(context);
        this.controller = controller;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports the view as scrollable in a direction only when the controller has a swipe for
        // that direction, so ancestors checking canScroll* leave that gesture to this view.
        return controller.hasVerticalSwipe(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return controller.hasHorizontalSwipe(direction);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The controller returns the size as [width, height], and the specs are passed through
        // unchanged.
        int[] dim = controller.measure(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(dim[0], dim[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = foregroundDrawable;
        if (drawable != null) {
            // Bounds are set again on every draw, so the foreground follows size changes without a
            // separate hook.
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
    }

    /*
     * Claims an unhandled ACTION_DOWN event as long as neither the view
     * nor its background is fully transparent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        boolean touchEventHandled = super.onTouchEvent(event);
        // Returning true for ACTION_DOWN is what makes Android send the rest of the gesture to
        // this view. The check uses exact zero, so an alpha of 0.01 still claims the touch.
        if (!touchEventHandled && action == MotionEvent.ACTION_DOWN) {
            float backgroundAlpha = ViewUtils.getBackgroundAlpha(this);
            boolean alpha = getAlpha() == 0;
            boolean background = backgroundAlpha == 0;
            if (!alpha && !background) {
                touchEventHandled = true;
            }
        }
        return touchEventHandled;
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Any alpha change, including one back to 1, hides the shadow of a ShadowLayerDrawable
        // background. Other backgrounds are left untouched.
        Drawable background = getBackground();
        if (background instanceof ShadowLayerDrawable) {
            ShadowDrawable shadow = ((ShadowLayerDrawable) background).getShadow();
            if (shadow != null) {
                shadow.setVisible(false, false);
            }
        }
    }

    public RectangleController getRectangleController() {
        return controller;
    }

    @Override
    public RectangleModel getModel() {
        // The cast holds because the controller's constructor only accepts a RectangleModel.
        return (RectangleModel) controller.getWidget();
    }

    @Override
    public void setForegroundDrawable(Drawable drawable) {
        this.foregroundDrawable = drawable;
    }

    @Override
    public Drawable getForegroundDrawable() {
        return this.foregroundDrawable;
    }
}
