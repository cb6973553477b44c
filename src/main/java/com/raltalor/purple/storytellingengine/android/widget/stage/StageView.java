/*
 * Android view group that draws a stage. For the root stage it first resolves the scale through
 * the content storage and hands it to the controller, then measures its children at the scaled
 * size. Drawing is clipped to a page-sized window that follows the scroll offset. The clip sizes
 * are filled in during measurement and read by onDraw, so a draw uses the bounds of the last
 * measure pass. Every visible child is laid out to fill the view, and scroll and touch questions
 * are passed on to the controller.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.layout.ContentStorage;
import com.raltalor.purple.storytellingengine.android.widget.LayoutMode;
import com.raltalor.purple.storytellingengine.android.widget.WidgetLayoutParams;
import com.raltalor.purple.storytellingengine.android.widget.WidgetView;

public class StageView extends ViewGroup implements WidgetView<Stage, StageController> {

    private final StageController controller;

    private Drawable foregroundDrawable;

    private float clipWidth;

    private float clipHeight;

    public StageView(Context context, StageController stageController) {
        super(context);

        this.controller = stageController;
        // View groups skip onDraw by default; without this the clip and the foreground drawable
        // would never be applied.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // first, get max contentHeight
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        final boolean scalable = controller.getStorytelling().getConfig().getStorage().isScalable();
        Stage model = controller.getWidget();
        int pageHeight = model.getMarginTop();
        int pageWidth = model.getMarginLeft();
        int maxContentHeight = model.getWidth();
        final boolean isRoot = model.isRoot();
        if (isRoot) {
            // preset scale to measure the children unscaled
            if (scalable) {
                // Resets the scale before the first pass so child heights come back in unscaled
                // units. maxContentHeight starts from the model's width and grows to the tallest
                // visible child.
                controller.setScale(1f);
                final int childCount = getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; ++i) {
                        final View child = getChildAt(i);
                        if (child.getVisibility() != View.GONE) {
                            child.measure(pageHeight, MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.UNSPECIFIED));
                            maxContentHeight = Math.max(maxContentHeight, child.getMeasuredHeight());
                        }
                    }
                }
            }
            ContentStorage contentStorage = controller.getStorytelling().getConfig().getStorage();
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            // The result becomes the controller's scale, from which controller.measure and every
            // size below are derived.
            float scale = contentStorage.resolveScale(getContext(),
                    model.getHeight(),
                    maxContentHeight,
                    model.getMarginTop(),
                    Math.max(model.getMarginLeft(), maxContentHeight),
                    parentWidth,
                    parentHeight);
            controller.setScale(scale);
        }
        int[] measuredSize = controller.measure(this, widthMeasureSpec, heightMeasureSpec);
        final int factoredWidth = measuredSize[0];
        final int childCount = getChildCount();
        final float usedScale = controller.getScale();
        final boolean isLayoutMatchParent = isRoot && model.getLayoutMode() == LayoutMode.MATCH_PARENT;
        // For a root stage in MATCH_PARENT mode the parent's height is used as is. Otherwise the
        // unscaled content height is scaled and truncated; for example, 800 at scale 1.5 gives
        // 1200.
        int scaledContentHeight = isLayoutMatchParent
                ? MeasureSpec.getSize(heightMeasureSpec)
                : (int) (maxContentHeight * usedScale);
        int scaledWidth = MeasureSpec.makeMeasureSpec(factoredWidth, MeasureSpec.EXACTLY);
        int scaledHeight = MeasureSpec.makeMeasureSpec(scaledContentHeight, MeasureSpec.EXACTLY);
        int maxChildHeight = 0;
        if (childCount > 0) {
            for (int i = 0; i < childCount; ++i) {
                final View child = getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    // Children are measured exactly at the scaled width and height, and the
                    // tallest result decides the height and clip below.
                    child.measure(scaledWidth, scaledHeight);
                    maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
                }
            }
        }
        // calculate clipping bounds
        int factoredHeight;
        float clipHeight;
        if (isLayoutMatchParent) {
            factoredHeight = MeasureSpec.getSize(heightMeasureSpec);
            clipHeight = factoredHeight;
        } else if (scalable && isRoot && maxChildHeight > 0) {
            // The view grows to the taller of the controller's height and the tallest child. With
            // a child of 1500, a measured height of 1200, pageWidth 100 and scale 1.5, the clip
            // height is 1500 - 1200 + 150 = 450.
            factoredHeight = Math.max(measuredSize[1], maxChildHeight);
            // compensate scrolling
            clipHeight = maxChildHeight - measuredSize[1] + pageWidth * usedScale;
        } else {
            factoredHeight = measuredSize[1];
            clipHeight = pageWidth * usedScale;
        }
        setMeasuredDimension(factoredWidth, factoredHeight);

        // Both clip sizes are kept in scaled pixels for onDraw to read.
        this.clipWidth = pageHeight * usedScale;
        this.clipHeight = clipHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int clipLeft = getScrollX();
        int clipTop = getScrollY();
        // The clip window starts at the current scroll offset, so it moves with scrolling instead
        // of staying at the origin.
        canvas.clipRect(clipLeft, clipTop, clipLeft + clipWidth, clipTop + clipHeight);
        super.onDraw(canvas);
        if (foregroundDrawable != null) {
            // Drawn after the content and inside the clip, stretched to the full view size.
            foregroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            foregroundDrawable.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int parentWidth = getWidth();
        final int parentHeight = getHeight();

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // Children are stacked on top of each other, each filling the whole view.
                child.layout(0, 0, parentWidth, parentHeight);
            }
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports scrolling as possible when the controller has a swipe in that direction, even if
        // the view itself cannot scroll.
        return super.canScrollVertically(direction) || controller.hasVerticalSwipe(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction) || controller.hasHorizontalSwipe(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return controller.interceptTouchEvent(this, event);
    }

    @Override
    public StageController getController() {
        return controller;
    }

    @Override
    public Stage getModel() {
        return controller.getWidget();
    }

    @Override
    public void setForegroundDrawable(Drawable drawable) {
        this.foregroundDrawable = drawable;
    }

    @Override
    public Drawable getForegroundDrawable() {
        return foregroundDrawable;
    }

    public static class StageLayoutParams extends WidgetLayoutParams {
        public StageLayoutParams(int width, int height) {
            super(width, height, 0, 0);
        }
    }
}
