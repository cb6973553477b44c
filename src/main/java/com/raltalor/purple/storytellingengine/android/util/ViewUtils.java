package com.raltalor.purple.storytellingengine.android.util;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.raltalor.purple.storytellingengine.android.graphics.ShadowLayerDrawable;
import com.raltalor.purple.storytellingengine.android.view.StorytellingView;
import com.raltalor.purple.storytellingengine.android.view.ZoomablePagingScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides convenience methods for Views.
 */
public final class ViewUtils {

    private static final Logger logger = LoggerFactory.getLogger(ViewUtils.class);

    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final AtomicInteger idCounter = new AtomicInteger(1);

    private ViewUtils() {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        }
    }

    public static <T extends View> T findView(View parent, int viewId) {
        return parent.findViewById(viewId);
    }

    /**
     * Runs the given action after the target view have been laid out.
     * The action gets executed on the main thread.
     * If the view was already laid out, the action gets posted to the message queue.
     *
     * @param target The target view to watch
     * @param action The action to perform
     */
    public static void runWhenLaidOut(final View target, final Runnable action) {
        // Even when already laid out, the action is posted rather than run, so it never runs
        // inside this call.
        if (ViewCompat.isLaidOut(target)) {
            mainHandler.post(action);
        } else {
            target.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removed on the first layout change, so the action runs once.
                    target.removeOnLayoutChangeListener(this);
                    mainHandler.post(action);
                }
            });
            // Forces a layout pass so the listener is sure to fire.
            target.requestLayout();
        }
    }

    public static float getBackgroundAlpha(View view) {
        Drawable backgroundDrawable = view.getBackground();
        float alpha = 1.0f;
        // Only a ShadowLayerDrawable background reports alpha. Any other background, or none,
        // counts as 1.0. For example, color alpha 128 gives about 0.5.
        if (backgroundDrawable instanceof ShadowLayerDrawable) {
            ShadowLayerDrawable shadowLayerDrawable = (ShadowLayerDrawable) backgroundDrawable;
            alpha = Color.alpha(shadowLayerDrawable.getColor()) / 255f;
        }
        return alpha;
    }

    public static List<View> getSortedChildren(ViewGroup parent, Comparator<View> comparator) {
        int childCount = parent.getChildCount();
        final List<View> children = new ArrayList<>(childCount);
        for (int index = 0; index < childCount; ++index) {
            children.add(parent.getChildAt(index));
        }
        // Collections.sort is stable, so children the comparator treats as equal keep child index
        // order.
        Collections.sort(children, comparator);
        return children;
    }

    /**
     * Clips the pointOfInterest and entry rectangles to the view's parent hierarchy.
     * @param view The child view
     * @param entryRect The rectangle to clip to this view
     * @param pointOfInterest The point of interest to offset to this view
     * @return <code>true</code> if the rectangle intersects every zoomable scroll parent; <code>false</code>
     * if it lies outside one of them or no such parent was found.
     */
    public static boolean clipToScrollParents(View view, Rect entryRect, Point pointOfInterest) {
        ViewParent viewParent = view.getParent();
        boolean inside = false;
        // Stops below the StorytellingView or at a non-View parent. The StorytellingView itself is
        // not applied.
        while (viewParent instanceof View && !(viewParent instanceof StorytellingView)) {
            if (viewParent instanceof ZoomablePagingScrollView) {
                ZoomablePagingScrollView zoomablePagingScrollView = (ZoomablePagingScrollView) viewParent;
                int scrollX = zoomablePagingScrollView.getScrollX();
                int scrollY = zoomablePagingScrollView.getScrollY();
                int left = zoomablePagingScrollView.getLeft();
                int top = zoomablePagingScrollView.getTop();
                // Moves into the scroll view's parent coordinates. For example, left 10 with
                // scrollX 300 shifts by -290.
                int deltaX = left - scrollX;
                int deltaY = top - scrollY;
                entryRect.offset(deltaX, deltaY);
                pointOfInterest.offset(deltaX, deltaY);
                // intersect shrinks entryRect in place, so callers see the clipped rectangle. With
                // no zoomable parent, false is returned.
                inside = entryRect.intersect(left, top, zoomablePagingScrollView.getRight(), zoomablePagingScrollView.getBottom());
                if (!inside) {
                    break;
                }
            }
            viewParent = viewParent.getParent();
        }
        return inside;
    }

    /**
     * Checks only ancestors, not the view itself. A view with no parent counts as visible.
     */
    public static boolean isVisibleInHierarchy(View view) {
        ViewParent viewParent = view.getParent();
        while (viewParent instanceof View) {
            View viewParentView = (View) viewParent;
            if (viewParentView.getVisibility() != View.VISIBLE) {
                return false;
            }
            viewParent = viewParentView.getParent();
        }
        return true;
    }
}
