/*
 * A ScrollView with the same page snapping as the paging grid, but working on real offsets:
 * getScrollY gives the position and the single child's height gives the content length.
 * ACTION_DOWN records the offset and resets the velocity tracker, moves feed it, and after the
 * superclass handles ACTION_UP the offset, page boundaries, direction and release speed pick a
 * page edge. smoothScrollTo then animates to that absolute offset, keeping the horizontal scroll
 * unchanged.
 */
package com.raltalor.purple.storytellingengine.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class PagingScrollView extends ScrollView {

    /**
     * Offset at ACTION_DOWN; compared on ACTION_UP for direction, so a tap with no scroll leaves
     * the position alone.
     */
    private int touchDownScrollY;

    private int maxFlingVelocity;

    private int minFlingVelocity;

    /**
     * Reused across gestures; cleared at each ACTION_DOWN so velocity covers only the current
     * gesture.
     */
    private VelocityTracker velocityTracker;

    public PagingScrollView(Context context) {
        this(context, null);
    }

    public PagingScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFlingVelocities();
    }

    private void initFlingVelocities() {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetVelocityTracker();
                // Captured before the superclass scrolls, so it is where the finger landed.
                touchDownScrollY = getScrollY();
                velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                ensureVelocityTracker();
                velocityTracker.addMovement(ev);
                break;
        }
        final boolean isTouchHandled = super.onTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                ensureVelocityTracker();
                velocityTracker.addMovement(ev);
                // Velocity in pixels per 100 ms, capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(100, maxFlingVelocity);

                final int scrollY = getScrollY();
                final int height = getHeight();
                // A page is one view height. Example: height 600, scrollY 700: page 1, page start
                // 600, next page start 1200.
                final int page = scrollY / height;
                final int nextPage = page + 1;
                final int pageStartScrollY = page * height;
                // Content length is taken as the height of the first child.
                final int totalHeight = getChildAt(0).getHeight();
                final int nextPageStartScrollY = nextPage * height;
                // Next page height clipped to the content end: total 1500 gives min(1800, 1500) -
                // 1200 = 300.
                final int nextPageHeight = Math.min((nextPage + 1) * height, totalHeight) - (nextPage * height);

                final int pageStartDelta = scrollY - pageStartScrollY;

                // Above the minimum fling speed, both move flags become true, so direction alone
                // decides.
                final boolean isSignificantVelocity = Math.abs(velocityTracker.getYVelocity()) > minFlingVelocity;
                final boolean isScrollingDown = touchDownScrollY < scrollY;
                final boolean isScrollingUp = touchDownScrollY > scrollY;
                final boolean scrolledPastHalf = pageStartDelta >= nextPageHeight / 2;
                final boolean scrolledBeforeHalf = pageStartDelta <= nextPageHeight / 2;

                final boolean shouldMoveForward = (isScrollingDown && scrolledPastHalf) || (isScrollingUp && !scrolledBeforeHalf) || isSignificantVelocity;
                final boolean shouldMoveBack = (isScrollingUp && scrolledBeforeHalf) || (isScrollingDown && !scrolledPastHalf) || isSignificantVelocity;

                // Targets are absolute offsets. Example: scrollY 700, delta 100, threshold 150 on
                // a slow downward drag: scrolls back to 600.
                if (isScrollingDown) {
                    if (shouldMoveForward) {
                        if (nextPageStartScrollY > totalHeight) {
                            smoothScrollTo(getScrollX(), totalHeight);
                        } else {
                            smoothScrollTo(getScrollX(), nextPageStartScrollY);
                        }
                    } else {
                        smoothScrollTo(getScrollX(), pageStartScrollY);
                    }
                } else if (isScrollingUp) {
                    // Upward drags snap to the current page start when shouldMoveBack holds,
                    // otherwise to the next page start, or to the content end when that start lies
                    // beyond it.
                    if (shouldMoveBack) {
                        smoothScrollTo(getScrollX(), pageStartScrollY);
                    } else {
                        if (nextPageStartScrollY > totalHeight) {
                            smoothScrollTo(getScrollX(), totalHeight);
                        } else {
                            smoothScrollTo(getScrollX(), nextPageStartScrollY);
                        }
                    }
                }
                break;
        }
        return isTouchHandled;
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }
}
