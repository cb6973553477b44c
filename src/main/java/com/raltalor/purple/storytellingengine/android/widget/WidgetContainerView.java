package com.raltalor.purple.storytellingengine.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The view of a container widget (a scene, a popup): it places the views of the child widgets at their position
 * in the container, in document points times the page scale, and draws them in the widgets' order.
 * <p/>
 * A child widget's position is kept in its margins ({@code marginTop} horizontally, {@code marginLeft}
 * vertically, as the page document loader sets them), its size in its {@link WidgetLayoutParams}.
 */
public class WidgetContainerView extends ViewGroup {

    private final AbstractWidgetController<? extends BaseWidget, ? extends View> containerController;

    public WidgetContainerView(final Context context,
            final AbstractWidgetController<? extends BaseWidget, ? extends View> controller) {
        super(context);
        this.containerController = controller;
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final int[] size = measureChildWidget(child, widthMeasureSpec, heightMeasureSpec);
                child.measure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
            }
        }
        final int[] own = containerController.measure(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(own[0], own[1]);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final Rect bounds = new Rect();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                bounds.set(0, 0, r - l, b - t);
                layoutChild(child, bounds);
            }
        }
    }

    /**
     * Lays the child out at its frame in this container; the bounds are the container's own.
     */
    protected void layoutChild(final View child, final Rect bounds) {
        computeChildBounds(child, bounds);
        child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * Sets the bounds (given as the container's own bounds) to the frame of the child in this container.
     */
    protected void computeChildBounds(final View child, final Rect bounds) {
        final int width = child.getMeasuredWidth();
        final int height = child.getMeasuredHeight();
        final ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp != null && lp.width == LayoutParams.MATCH_PARENT && lp.height == LayoutParams.MATCH_PARENT) {
            bounds.set(0, 0, bounds.width(), bounds.height());
            return;
        }
        int left = 0;
        int top = 0;
        final BaseWidget model = modelOf(child);
        if (model != null && model.getLayoutMode() == LayoutMode.ABSOLUTE) {
            final float scale = containerController.getScale();
            left = Math.round(model.getMarginTop() * scale);
            top = Math.round(model.getMarginLeft() * scale);
        }
        bounds.set(left, top, left + width, top + height);
    }

    private int[] measureChildWidget(final View child, final int widthMeasureSpec, final int heightMeasureSpec) {
        if (child instanceof WidgetView) {
            final AbstractWidgetController<?, ?> controller = ((WidgetView<?, ?>) child).getController();
            if (controller != null) {
                return controller.measure(child, widthMeasureSpec, heightMeasureSpec).clone();
            }
        }
        final ViewGroup.LayoutParams lp = child.getLayoutParams();
        final float scale = containerController.getScale();
        final int width = lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.getSize(widthMeasureSpec)
                : (int) (lp.width * scale);
        final int height = lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.getSize(heightMeasureSpec)
                : (int) (lp.height * scale);
        return new int[] {Math.max(0, width), Math.max(0, height)};
    }

    private static BaseWidget modelOf(final View child) {
        if (child instanceof WidgetView) {
            return ((WidgetView<?, ?>) child).getModel();
        }
        return null;
    }

    /**
     * Draws the children by their widgets' order, then by their sort key; equal ones keep the order they were
     * added in.
     */
    @Override
    protected int getChildDrawingOrder(final int childCount, final int drawingPosition) {
        final List<Integer> positions = new ArrayList<>(childCount);
        for (int i = 0; i < childCount; i++) {
            positions.add(i);
        }
        Collections.sort(positions, (a, b) -> {
            final int[] ka = sortKeys(getChildAt(a));
            final int[] kb = sortKeys(getChildAt(b));
            if (ka[0] != kb[0]) {
                return Integer.compare(ka[0], kb[0]);
            }
            if (ka[1] != kb[1]) {
                return Integer.compare(ka[1], kb[1]);
            }
            return Integer.compare(a, b);
        });
        return positions.get(drawingPosition);
    }

    private static int[] sortKeys(final View child) {
        final ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof WidgetLayoutParams) {
            return new int[] {((WidgetLayoutParams) lp).order, ((WidgetLayoutParams) lp).sortKey};
        }
        return new int[] {0, 0};
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
        return p instanceof WidgetLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) {
        return new ContainerLayoutParams(p.width, p.height, 0, 0);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ContainerLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
    }

    public AbstractWidgetController<? extends BaseWidget, ? extends View> getContainerController() {
        return containerController;
    }

    /**
     * Layout parameters of a child widget of a container.
     */
    public static class ContainerLayoutParams extends WidgetLayoutParams {

        public ContainerLayoutParams(final int width, final int height, final int order, final int sortKey) {
            super(width, height, order, sortKey);
        }
    }
}
