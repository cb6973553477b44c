/*
 * A GridView that snaps vertical scrolling to pages one view-height tall when a touch ends. On
 * ACTION_DOWN it records an estimated scroll offset and starts a fresh velocity tracker, and on
 * ACTION_MOVE it feeds the tracker. After the superclass has processed ACTION_UP, it compares the
 * current offset with the recorded one, with the page boundaries and with the release speed, then
 * smooth-scrolls to a page edge. GridView has no offset for its whole content, so getListScrollY
 * and getListHeight estimate it from the first visible child's height, padding and the vertical
 * spacing, treating every row as that child's height.
 */
package com.raltalor.purple.storytellingengine.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PagingGridView extends GridView {

    /**
     * Estimated content offset captured at ACTION_DOWN; ACTION_UP compares against it to tell
     * scroll direction, and an unchanged offset triggers no snap.
     */
    private int touchDownScrollY;

    /**
     * Density-scaled fling limits, read once at construction: the maximum caps the computed
     * velocity, the minimum decides whether a release counts as a fling.
     */
    private int maxFlingVelocity;

    private int minFlingVelocity;

    /**
     * Obtained lazily, kept across gestures and cleared, not re-obtained, at each ACTION_DOWN.
     */
    private VelocityTracker velocityTracker;

    public PagingGridView(Context context) {
        this(context, null);
    }

    public PagingGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here, so the fling limits are set for every instance.
     */
    public PagingGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFlingVelocities();
    }

    private void initFlingVelocities() {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * Get the list's scroll y
     *
     * @return list's scroll y
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private int getListScrollY() {
        // Counts one row height, plus spacing and the child's vertical padding, for each full row
        // above the first visible position, then adds the part of the first child hidden above the
        // top. Example: 3 columns, first visible 6, height 100, spacing 10, no padding: loop runs
        // for i=0 and i=3 giving 220, child top -40 gives 260.
        final int numColumns = getNumColumns();
        final int position = getFirstVisiblePosition();
        View itemView = getChildAt(0);
        if (itemView == null) {
            return 0;
        }

        final int itemHeight = itemView.getHeight();
        // getVerticalSpacing exists only from JELLY_BEAN, so older platforms count spacing as 0.
        final int verticalSpacing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? getVerticalSpacing() : 0;

        int listScrollY = 0;
        for (int i = 0; i < position; i += numColumns) {
            listScrollY += itemHeight + verticalSpacing + getChildAt(0).getPaddingBottom() + getChildAt(0).getPaddingTop();
        }
        listScrollY += -itemView.getTop();
        return listScrollY;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private int getListHeight() {
        // Total height is rows times padded item height plus spacing between rows, e.g. 12 items,
        // 3 columns, height 100, spacing 10: 4 rows, 400 + 30 = 430. Without an adapter the view
        // height is used, without children the measured height.
        final ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return getHeight();
        }

        final View itemView = getChildAt(0);
        if (itemView == null) {
            return getMeasuredHeight();
        }

        final int n = adapter.getCount();
        final int rows = n / getNumColumns();
        final int verticalSpacingTotal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? getVerticalSpacing() * (rows - 1) : 0;
        return rows * (itemView.getHeight() + itemView.getPaddingTop() + itemView.getPaddingBottom()) + verticalSpacingTotal;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Read before the superclass moves the grid, so it is the offset where the finger
                // landed.
                touchDownScrollY = getListScrollY();
                resetVelocityTracker();
                velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                ensureVelocityTracker();
                velocityTracker.addMovement(ev);
                break;
        }
        // The superclass scrolls during the gesture; the paging decision below uses the offset
        // after it has handled ACTION_UP.
        final boolean isTouchHandled = super.onTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                ensureVelocityTracker();
                velocityTracker.addMovement(ev);
                // Velocity is computed in pixels per 100 ms, capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(100, maxFlingVelocity);

                final int listScrollY = getListScrollY();
                final int listHeight = getHeight();
                // Pages are view-height slices of the content. Example: height 800, offset 1000:
                // page 1, page start 800, next page start 1600.
                final int page = listScrollY / listHeight;
                final int nextPage = page + 1;
                final int pageStartScrollY = page * listHeight;
                final int totalListHeight = getListHeight();
                final int nextPageStartScrollY = nextPage * listHeight;
                // Height of the next page clipped to the content end; with total 2000: min(2400,
                // 2000) - 1600 = 400.
                final int nextPageHeight = Math.min((nextPage + 1) * listHeight, totalListHeight) - (nextPage * listHeight);

                final int pageStartDelta = listScrollY - pageStartScrollY;

                final boolean isSignificantVelocity = Math.abs(velocityTracker.getYVelocity()) > minFlingVelocity;
                final boolean isScrollingDown = touchDownScrollY < listScrollY;
                final boolean isScrollingUp = touchDownScrollY > listScrollY;
                // The half-way threshold uses the next page's height, so a short final page lowers
                // it.
                final boolean scrolledPastHalf = pageStartDelta >= nextPageHeight / 2;
                final boolean scrolledBeforeHalf = pageStartDelta <= nextPageHeight / 2;

                // A fast release makes both flags true, so only direction then picks the target.
                final boolean shouldMoveForward = (isScrollingDown && scrolledPastHalf) || (isScrollingUp && !scrolledBeforeHalf) || isSignificantVelocity;
                final boolean shouldMoveBack = (isScrollingUp && scrolledBeforeHalf) || (isScrollingDown && !scrolledPastHalf) || isSignificantVelocity;

                final int animationDuration = 400;
                // smoothScrollBy takes a distance, so each target offset is subtracted from the
                // current one. Example: offset 1000, page start 800, next page height 800: delta
                // 200 is below 400, and with a slow release the grid scrolls back by -200.
                if (isScrollingDown) {
                    if (shouldMoveForward) {
                        if (nextPageStartScrollY > totalListHeight) {
                            smoothScrollBy(totalListHeight - listScrollY, animationDuration);
                        } else {
                            smoothScrollBy(nextPageStartScrollY - listScrollY, animationDuration);
                        }
                    } else {
                        smoothScrollBy(pageStartScrollY - listScrollY, animationDuration);
                    }
                } else if (isScrollingUp) {
                    if (shouldMoveBack) {
                        smoothScrollBy(pageStartScrollY - listScrollY, animationDuration);
                    } else {
                        if (nextPageStartScrollY > totalListHeight) {
                            smoothScrollBy(nextPageStartScrollY - totalListHeight, animationDuration);
                        } else {
                            smoothScrollBy(touchDownScrollY - listScrollY, animationDuration);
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
