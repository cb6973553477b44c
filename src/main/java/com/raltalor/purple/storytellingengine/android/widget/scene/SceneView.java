/*
 * Lays out a scene's child widgets and draws it. Measuring and layout work as a matching pair in
 * flow layouts. During measure, the extra height of each scalable child beyond its scaled model
 * size is added to the scene's height. During layout, each child is pushed down by the extra
 * height of the children above it, taken in top order. The scene's own size comes from the
 * controller, and an optional foreground drawable is painted over everything. In debug mode, a red
 * guide line is drawn across text frames that have rules.
 */
package com.raltalor.purple.storytellingengine.android.widget.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.util.ViewUtils;
import com.raltalor.purple.storytellingengine.android.widget.WidgetContainerView;
import com.raltalor.purple.storytellingengine.android.widget.WidgetLayoutParams;
import com.raltalor.purple.storytellingengine.android.widget.WidgetView;
import com.raltalor.purple.storytellingengine.android.widget.popup.FullscreenMode;
import com.raltalor.purple.storytellingengine.android.widget.popup.PopupModel;
import com.raltalor.purple.storytellingengine.android.widget.text.TextFrame;

import java.io.Serializable;
import java.util.Comparator;

/**
 * {@link ViewGroup} representation of the {@link SceneModel}.
 */
public class SceneView extends WidgetContainerView implements WidgetView<SceneModel, SceneController> {

    private final Rect bounds = new Rect();

    private final SceneController controller;

    private Drawable foregroundDrawable;

    @Override
    public SceneController getController() {
        return getSceneController();
    }

    public SceneView(Context context, SceneController controller) {
        super(context, controller);
        this.controller = controller;
        // Lets children draw beyond the scene's bounds.
        setClipChildren(false);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every visibility change, even to the same value, reports an empty rectangle to the
        // controller.
        controller.onVisibilityChanged(new Rect());
    }

    /**
     * Measures its children and, in flow layouts, makes room for the extra height of scaled children.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = this.getChildCount();
        int extraPlace = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            WidgetLayoutParams lp = (WidgetLayoutParams) child.getLayoutParams();
            if (child.getVisibility() != GONE) {
                int fs = MeasureSpec.getSize(widthMeasureSpec);
                // Children get AT_MOST specs from the scene's sizes, so they may be smaller than
                // the scene but not larger.
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(fs, MeasureSpec.AT_MOST);
                int fs2 = MeasureSpec.getSize(heightMeasureSpec);
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(fs2, MeasureSpec.AT_MOST);
                boolean isFlow = controller.getStorytelling().getConfig().getStorage().isFlowLayout();
                // True only on the pass where the scale has just gone back to exactly 1 from
                // another value.
                boolean scaleThisTime = controller.getPreviousScale() != 1F && controller.getScale() == 1F;
                // On that pass, text frames in a flow layout are not measured again and keep their
                // earlier measured size.
                if (!isFlow || !scaleThisTime || !(child instanceof WidgetView && ((WidgetView) child).getModel() instanceof TextFrame)) {
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                }
                // In flow layouts, add the height the child takes beyond its scaled model size
                if (isFlow && child instanceof WidgetView && lp.scalable) {
                    int measuredHeight = child.getMeasuredHeight();
                    // The model height is taken from the model's width times the scale. For
                    // example, a measured height of 300 with width 200 at scale 1.2 gives 240,
                    // which adds 60.
                    int modelHeight = (int) (((WidgetView) child).getModel().getWidth() * controller.getScale());
                    extraPlace += (measuredHeight - modelHeight);
                }
            }
        }
        int[] dim = controller.measure(this, widthMeasureSpec, heightMeasureSpec);
        // The controller's height plus all the extra child height found above.
        setMeasuredDimension(dim[0], dim[1] + extraPlace);
    }

    /**
     * This comparator sorts siblings by their position from the top of the flowing layout
     */
    private static class TopComparator implements Serializable, Comparator<View> {

        private static final long serialVersionUID = -9206769628355170950L;

        public static final TopComparator INSTANCE = new TopComparator();

        @Override
        public int compare(View lhs, View rhs) {
            return compareTops((View) lhs, (View) rhs);
        }

        public int compareTops(View lhs, View rhs) {
            // Orders by top ascending, and equal tops compare as 0.
            return lhs.getTop() < rhs.getTop() ? -1 : lhs.getTop() == rhs.getTop() ? 0 : 1;
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (controller.getStorytelling().getConfig().isDebugEnabled()) {
            if (child instanceof WidgetView && ((WidgetView) child).getModel() instanceof TextFrame) {
                TextFrame textFrame = (TextFrame) ((WidgetView) child).getModel();
                if (!textFrame.getRules().isEmpty()) {

                    // The guide line sits at the child's height times its line height, measured
                    // down from the child's top.
                    float height = child.getHeight();
                    float lineHeight = textFrame.getLineHeight();
                    height *= lineHeight;

                    TextPaint textPaint = new TextPaint();
                    textPaint.setColor(Color.RED);
                    textPaint.setStrokeWidth(3);
                    canvas.drawLine(child.getX(), child.getY() + height, child.getX() + child.getWidth(), child.getY() + height, textPaint);
                }
            }
        }
        return result;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Drawable drawable = foregroundDrawable;
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                bounds.set(l, t, r, b);
                // Popups with fullscreen mode OFF get the whole rectangle passed to onLayout.
                // Every other child gets that rectangle narrowed by computeChildBounds.
                if (child instanceof WidgetView && ((WidgetView) child).getModel() instanceof PopupModel && ((PopupModel) ((WidgetView) child).getModel()).getFullscreenMode() == FullscreenMode.OFF) {
                    child.layout(l, t, r, b);
                } else {
                    computeChildBounds(child, bounds);
                    child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
                }
            }
        }
        // In flow layouts, shift each child down by the extra height of the scaled children above it
        if (controller.getStorytelling().getConfig().getStorage().isFlowLayout()) {
            int extraSpace = 0;
            // Children are taken from top to bottom, so each shift includes the extra height of
            // every scalable child above it.
            for (View child : ViewUtils.getSortedChildren(this, TopComparator.INSTANCE)) {
                WidgetLayoutParams lp = (WidgetLayoutParams) child.getLayoutParams();
                child.layout(child.getLeft(), child.getTop() + extraSpace, child.getRight(), child.getBottom() + extraSpace);
                // If child is also a widget view we need to consider its scale
                if (child instanceof WidgetView && lp.scalable) {
                    WidgetView widgetView = (WidgetView) child;
                    int measuredHeight = child.getMeasuredHeight();
                    int modelHeight = widgetView.getModel().getWidth();
                    // The same rule as in onMeasure: a measured height of 300 against 200 × 1.2 =
                    // 240 pushes every child below it down by 60.
                    int scaledHeight = (int) (controller.getScale() * modelHeight);
                    extraSpace += (measuredHeight - scaledHeight);
                }
            }
        }
    }

    public SceneController getSceneController() {
        return controller;
    }

    @Override
    public boolean isOpaque() {
        // Declaring the view opaque lets Android skip drawing whatever lies behind the scene.
        return true;
    }

    @Override
    public SceneModel getModel() {
        return (SceneModel) controller.getWidget();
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
