/*
 * Hosts a single child view and lets the user drag, fling and pinch-zoom it, optionally snapping
 * to a grid of pages. Touches pass first through onInterceptTouchEvent, which decides between this
 * view, a scrollable descendant and the parent. The touches then reach onTouchEvent, which feeds a
 * ScaleGestureDetector and a GestureDetector whose callbacks are implemented here. onScroll moves
 * the view with scrollTo, onFling starts an OverScroller that computeScroll advances, and a finger
 * lift snaps to the nearest page. A PagingState holds the current page column and row plus edge
 * flags, and the page size follows the zoom. On an orientation change the scroll ranges are saved,
 * and the next resize of the child rescales the scroll position.
 */
package com.raltalor.purple.storytellingengine.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ScaleGestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.raltalor.purple.storytellingengine.android.BuildConfig;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view is its own listener for both detectors, so the gesture callbacks below run
 * synchronously inside the detectors' onTouchEvent calls made from this class's onTouchEvent.
 */
public class ZoomablePagingScrollView extends FrameLayout implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
    private static final Logger LOG = LoggerFactory.getLogger(ZoomablePagingScrollView.class);
    protected boolean scaleEnabled;
    protected boolean verticalScrollEnabled;
    protected boolean horizontalScrollEnabled;
    protected boolean paginationEnabled;
    protected int pageWidth;
    protected int pageHeight;
    /**
     * These bound the child's scale in zoomAt and the page size in clampPageSize, which compares
     * against baseWidth and baseHeight times these factors.
     */
    protected float minScaleFactor = 1f;
    protected float maxScaleFactor = 4f;
    /**
     * Unzoomed page size as last passed to setPageWidth and setPageHeight; pageWidth and
     * pageHeight are the zoomed values derived from it.
     */
    protected int baseWidth;
    protected int baseHeight;
    protected int touchSlop;
    /**
     * Ten times the platform minimum (see init), so slow flings are ignored and left to page
     * snapping.
     */
    protected int minFlingVelocity;
    /**
     * Once true, onInterceptTouchEvent claims every later event of the gesture; cleared on up or
     * cancel.
     */
    protected boolean dragging;
    /**
     * Axis locked by onScroll when exactly one scroll axis is enabled; NONE lets both coordinates
     * move.
     */
    protected ScrollAxis scrollAxis;
    /**
     * Set on ACTION_DOWN and otherwise only when a descendant takes the gesture, so the intercept
     * deltas measure movement from the down point.
     */
    protected float lastTouchX;
    protected float lastTouchY;
    protected int downScrollX;
    protected int downScrollY;
    /**
     * Page column and row plus edge flags; shared by the fling, snap and zoom paths and exposed
     * through getPagingColumn and getPagingRow.
     */
    protected PagingState pagingState;
    /**
     * Set by onConfigurationChanged; the next size change of the child consumes it and calls
     * restoreScrollPosition instead of scaleScrollPosition.
     */
    protected boolean pendingRestore;
    protected StorytellingEngine engine;
    /**
     * zoomAt dereferences this to resolve gravity, so it must be set before a pinch changes the
     * scale.
     */
    protected StageController stageController;
    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat gestureDetector;
    private OverScroller scroller;
    /**
     * touchTracker measures drag direction from touch start to touch end for snapping;
     * flingTracker holds the direction taken from fling velocity signs for paging.
     */
    private SwipeTracker touchTracker;
    private SwipeTracker flingTracker;
    /**
     * Scroll ranges captured before an orientation change; restoreScrollPosition divides by them
     * to rescale the position proportionally.
     */
    private int savedScrollRangeX;
    private int savedScrollRangeY;
    /**
     * Mirrors the latest request from a child; while true, onInterceptTouchEvent never steals the
     * gesture.
     */
    private boolean disallowIntercept;
    /**
     * True once a scrollable descendant was found for the current gesture; every later event is
     * left to it until up or cancel.
     */
    private boolean childCanScroll;
    private int lastOrientation;
    /**
     * Set by onDown; onScroll clears it only when it sees differing pointer ids and skips that
     * event.
     */
    private boolean awaitingFirstScroll;
    private ScrollListener scrollListener;
    /**
     * Polls the scroll position every 100 ms until it stops changing; see checkScrollSettled.
     */
    private Runnable scrollCheckRunnable;
    private int lastScrollX;
    private int lastScrollY;
    /**
     * When set, the next child size change keeps the scroll position (factor 1); it is cleared
     * after every child layout change.
     */
    private boolean scaleOnLayout;

    public ZoomablePagingScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Only this API 21 constructor marks the view as a scroll container; the other constructors
     * end in the three-argument one.
     */
    @TargetApi(21)
    public ZoomablePagingScrollView(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
        setScrollContainer(true);
    }

    public ZoomablePagingScrollView(final Context context) {
        this(context, null);
    }

    public ZoomablePagingScrollView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(final Context context) {
        // FrameLayout skips onDraw by default; enabling it lets onDraw apply the viewport clip.
        setWillNotDraw(false);
        scaleDetector = new ScaleGestureDetector(context, this);
        // Quick scale is disabled so a double-tap followed by a drag scrolls instead of zooming.
        ScaleGestureDetectorCompat.setQuickScaleEnabled(scaleDetector, false);
        gestureDetector = new GestureDetectorCompat(context, this);
        // Without long press, a finger held still and then moved is still reported as a scroll.
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new OverScroller(context);
        // PagingState registers a layout listener on this view in its constructor, so it has to be
        // created here after super has run.
        pagingState = new PagingState();
        touchTracker = new SwipeTracker();
        flingTracker = new SwipeTracker();
        // Kept so onConfigurationChanged can tell a real orientation change from other
        // configuration changes.
        lastOrientation = getResources().getConfiguration().orientation;
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        // Example: a platform minimum of 50 px/s gives 500 px/s, below which onFling ignores the
        // gesture.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 10;
        scrollCheckRunnable = this::checkScrollSettled;
        // Default listener: only the finish event matters, recomputing the page edge flags once
        // the scroll has come to rest.
        scrollListener = new ScrollListener() {
            @Override
            public void onScrollStarted() {

            }

            @Override
            public void onScrollFinished() {
                pagingState.updateEdges();
            }
        };
    }

    /**
     * A scroll counts as settled when two checks 100 ms apart see the same position. The first run
     * after startScrollCheck compares against the position stored by the previous check, so a view
     * that has not moved since then reports finished at once.
     */
    private void checkScrollSettled() {
        final int x = getScrollX();
        final int y = getScrollY();
        if (lastScrollX - x == 0 && lastScrollY - y == 0) {
            scrollListener.onScrollFinished();
            // startScrollCheck may post again while a chain is pending; removing callbacks drops
            // any duplicate so only one poll chain survives the finish.
            removeCallbacks(scrollCheckRunnable);
        } else {
            lastScrollX = x;
            lastScrollY = y;
            postDelayed(scrollCheckRunnable, 100);
        }
    }

    /**
     * ViewGroup's other addView overloads route through this three-argument form, so every added
     * child passes setupChild; it runs before super so ensureSingleChild still sees the old count.
     */
    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        setupChild(child);
        super.addView(child, index, params);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        // Up and cancel arrive here while a descendant is the touch target. All gesture state is
        // reset and the parent is released. handleTouchEnd runs so that page snapping happens even
        // though this view's onTouchEvent never saw the gesture.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragging = false;
            childCanScroll = false;
            scrollAxis = ScrollAxis.NONE;
            disallowIntercept = false;
            getParent().requestDisallowInterceptTouchEvent(false);
            handleTouchEnd(event);
            return false;
        }

        // After the first decision the rest of the gesture follows it: a drag claimed here is
        // intercepted, and a gesture given to a descendant is left to it.
        if (action != MotionEvent.ACTION_DOWN) {
            if (dragging) {
                return true;
            } else if (childCanScroll) {
                return false;
            }
        }

        if (disallowIntercept) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // A second finger without scaling hands everything back to the parent; with
                // scaling enabled the pinch is intercepted so scaleDetector receives it.
                if (event.getPointerCount() > 1 && !scaleEnabled) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    dragging = false;
                    scrollAxis = ScrollAxis.NONE;
                    return false;
                } else if (event.getPointerCount() > 1 && scaleEnabled) {
                    return true;
                }

                final float x = event.getX();
                final float y = event.getY();
                // Deltas are previous minus current, matching the sign convention of
                // canScrollHorizontally. Example: down at x=300 and now x=250 gives dx=50, which
                // asks whether the content can scroll toward larger scrollX.
                final int dx = (int) (lastTouchX - x);
                final int dy = (int) (lastTouchY - y);
                final float absX = Math.abs(dx);
                final float absY = Math.abs(dy);
                // Horizontal wins only when it dominates and exceeds the slop; vertical is tested
                // only beyond the slop, so small moves intercept nothing and are checked again on
                // the next move.
                if (absX > absY && absX > touchSlop) {
                    // Scrollable descendants under the finger take priority over this view;
                    // childCanScroll then makes the early return at the top skip all later checks.
                    if (findHorizontalScrollable(this, false, dx, (int) x, (int) y)) {
                        lastTouchX = x;
                        lastTouchY = y;
                        childCanScroll = true;
                        return false;
                    } else if (canScrollHorizontally(dx)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        dragging = true;
                        // Drag direction for snapToNearestPage is measured from the point where
                        // interception happened.
                        touchTracker.setStart(x, y);
                        return true;
                    }
                } else if (absY > touchSlop) {
                    if (findVerticalScrollable(this, false, dy, (int) x, (int) y)) {
                        lastTouchX = x;
                        lastTouchY = y;
                        childCanScroll = true;
                        return false;
                    } else if (canScrollVertically(dy)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        dragging = true;
                        touchTracker.setStart(x, y);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                lastTouchX = event.getX();
                downScrollX = getScrollX();
                downScrollY = getScrollY();
                childCanScroll = false;
                // The down is forwarded by hand so both detectors see the start of the gesture
                // even if a child consumes it. Without it, a drag intercepted later would reach
                // the GestureDetector without its down event, and onDown would not stop a running
                // fling.
                onTouchEvent(event);
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        // With scaling disabled, multi-touch is released to the parent before either detector sees
        // it.
        if (event.getPointerCount() > 1 && !scaleEnabled) {
            getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchTracker.setStart(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                scrollAxis = ScrollAxis.NONE;
                break;
        }

        boolean consumed = false;
        // While a pinch is in progress the GestureDetector is skipped, so the pinch does not also
        // scroll.
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
            consumed = scaleDetector.isInProgress();
        } else {
            if(event.getPointerCount() > 1) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        }

        // The GestureDetector runs only when at least one scroll axis is enabled; scale-only mode
        // gets no drag or fling.
        if (!consumed && (horizontalScrollEnabled || verticalScrollEnabled)) {
            consumed = gestureDetector.onTouchEvent(event);
        }

        // This runs after the GestureDetector has processed the same UP, so a fling started in
        // onFling is already running when snapToNearestPage picks its target. A snap to another
        // position restarts the scroller. Cancel does not snap.
        if (action == MotionEvent.ACTION_UP) {
            handleTouchEnd(event);
        }

        // Falling back to super keeps FrameLayout's own click and press handling for unconsumed
        // events.
        return consumed || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        final View contentView = getContentView();
        if (contentView == null) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            // getMinScrollRange values are magnitudes below zero, so negating them gives the
            // lowest allowed scroll position.
            final int minScrollRangeY = -getMinScrollRangeY();
            final int minScrollRangeX = -getMinScrollRangeX();
            final int maxScrollRangeX = getScrollRangeX();
            final int maxScrollRangeY = getScrollRangeY();
            scrollTo(Math.max(minScrollRangeX, Math.min(scroller.getCurrX(), maxScrollRangeX)), Math.max(minScrollRangeY, Math.min(scroller.getCurrY(), maxScrollRangeY)));
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * super.canScrollHorizontally compares scroll offset against this range, so returning the
     * scaled child width makes zoomed content report as scrollable.
     */
    @Override
    protected int computeHorizontalScrollRange() {
        if (getChildCount() == 0) {
            return getWidth() - getPaddingRight() - getPaddingLeft();
        } else {
            return getContentViewWidth();
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        if (getChildCount() == 0) {
            return getHeight() - getPaddingBottom() - getPaddingTop();
        } else {
            return getContentViewHeight();
        }
    }

    @Override
    public boolean canScrollHorizontally(final int direction) {
        // With the build flag set, directions within ±5 px count as no scroll, so small jitters do
        // not start a horizontal intercept; the vertical check has no such filter.
        if(BuildConfig.IGNORE_SMALL_SCROLL_DIRECTIONS && direction >= -5 && direction <= 5) {
            return false;
        }
        return horizontalScrollEnabled && super.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(final int direction) {
        return verticalScrollEnabled && super.canScrollVertically(direction);
    }

    /**
     * Super is not called, so the framework keeps calling onInterceptTouchEvent and the
     * disallowIntercept field decides instead. The request is also passed up so ancestors obey it.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
        getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        this.disallowIntercept = disallowIntercept;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return true;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int left = getScrollX();
        final int top = getScrollY();
        // The canvas is already translated by the scroll offset, so this rectangle is exactly the
        // visible viewport in content coordinates.
        canvas.clipRect(left, top, left + getWidth(), top + getHeight());
        super.onDraw(canvas);
    }

    @Override
    public boolean onScaleBegin(final ScaleGestureDetector detector) {
        // Accepting every pinch start lets onScale receive the following events.
        return true;
    }

    @Override
    public boolean onScale(final ScaleGestureDetector detector) {
        final float x = detector.getFocusX();
        final float y = detector.getFocusY();
        // The factor is relative to the previous scale event, not to the start of the pinch, so
        // zoomAt multiplies it into the current scale.
        final float scaleFactor = detector.getScaleFactor();
        zoomAt(scaleFactor, x, y);
        return true;
    }

    @Override
    public void onScaleEnd(final ScaleGestureDetector detector) {

    }

    @Override
    public boolean onDown(final MotionEvent e) {
        // Touching the view stops any running fling or page animation at once.
        scroller.forceFinished(true);
        ViewCompat.postInvalidateOnAnimation(this);
        awaitingFirstScroll = true;
        return true;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
        // do nothing
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        // Multi-finger moves are consumed without scrolling so a pinch does not also pan.
        if (e2.getPointerCount() > 1) {
            LOG.debug("skip onScroll with more than one pointer");
            return true;
        }
        final int firstPointerId = e1.getPointerId(MotionEventCompat.getActionIndex(e1));
        final int scrollPointerId = e2.getPointerId(MotionEventCompat.getActionIndex(e2));
        // The first scroll after a down must come from the same pointer as the down; otherwise
        // that single event is dropped.
        if(awaitingFirstScroll && firstPointerId != scrollPointerId) {
            awaitingFirstScroll = false;
            LOG.debug("skip onScroll because first call after onDown has to be a move between the same pointer id");
            return true;
        }

        boolean scrollSet = false;
        final int startScrollX = getScrollX();
        final int startScrollY = getScrollY();
        // distanceX and distanceY are previous minus current finger position, so adding them moves
        // the content with the finger.
        final int nextScrollX = (int) (startScrollX + distanceX);
        final int nextScrollY = (int) (startScrollY + distanceY);

        final int minScrollRangeX = getMinScrollRangeX();
        final int minScrollRangeY = getMinScrollRangeY();
        final int maxScrollRangeX = getScrollRangeX();
        final int maxScrollRangeY = getScrollRangeY();
        final int clampedNextX = Math.max(-minScrollRangeX, Math.min(maxScrollRangeX, nextScrollX));
        final int clampedNextY = Math.max(-minScrollRangeY, Math.min(maxScrollRangeY, nextScrollY));
        final float absX = Math.abs(distanceX);
        final float absY = Math.abs(distanceY);
        // With exactly one axis enabled, the axis is locked the first time an event's movement
        // clearly favours it beyond the touch slop; with both or neither enabled it stays NONE.
        if (verticalScrollEnabled != horizontalScrollEnabled && scrollAxis == ScrollAxis.NONE) {
            if (verticalScrollEnabled && !horizontalScrollEnabled && absY > absX && absY > touchSlop) {
                scrollSet = true;
                scrollAxis = ScrollAxis.VERTICAL;
            } else if (horizontalScrollEnabled && !verticalScrollEnabled && absX > absY && absX > touchSlop) {
                scrollSet = true;
                scrollAxis = ScrollAxis.HORIZONTAL;
            }
        }
        final int maybeNextScrollY;
        final int maybeNextScrollX;
        // With an axis locked, the other scroll coordinate is set to 0, not kept at its current
        // value.
        if (scrollAxis == ScrollAxis.HORIZONTAL) {
            maybeNextScrollX = clampedNextX;
            maybeNextScrollY = 0;
        } else if (scrollAxis == ScrollAxis.VERTICAL) {
            maybeNextScrollX = 0;
            maybeNextScrollY = clampedNextY;
        } else {
            maybeNextScrollX = clampedNextX;
            maybeNextScrollY = clampedNextY;
        }

        // hand the gesture back to the parent once the scroll would leave the allowed range
        final boolean horizontalJustSet = scrollAxis == ScrollAxis.HORIZONTAL && scrollSet;
        if (scrollAxis != ScrollAxis.NONE && !horizontalJustSet || !(absX > absY) || nextScrollX <= maybeNextScrollX && nextScrollX >= 0) {
            final boolean verticalJustSet = scrollAxis == ScrollAxis.VERTICAL && scrollSet;
            if (scrollAxis != ScrollAxis.NONE && !verticalJustSet || !(absY > absX) || nextScrollY <= maybeNextScrollY && nextScrollY >= 0) {
                scrollTo(maybeNextScrollX, maybeNextScrollY);
                return true;
            }
            // Releasing the parent and returning false lets an enclosing scroller continue the
            // drag that this view cannot take.
            getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        }
        getParent().requestDisallowInterceptTouchEvent(false);
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        // do nothing
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        final float absX = Math.abs(velocityX);
        final float absY = Math.abs(velocityY);
        // A fling slower than the threshold on both axes is consumed without moving, leaving the
        // result to the snap on touch end.
        if (absX < minFlingVelocity && absY < minFlingVelocity) {
            return true;
        }

        // Paging: the fling stays inside the current page while there is room in its direction
        // (flingToPage). Once the page edge in that direction is reached, it turns to the
        // neighbouring page instead. Only the dominant axis is used unless both axes have room.
        if (paginationEnabled) {
            recordFlingDirection(velocityX, velocityY);


            if (canPageBothAxes()) {
                flingToPage(velocityX, velocityY);
            } else if (absX > absY) {
                if (canPageHorizontally()) {
                    flingToPage(velocityX, 0);
                } else {
                    turnPage(flingTracker.horizontalDirection);
                }
            } else {
                if (canPageVertically()) {
                    flingToPage(0, velocityY);
                } else {
                    turnPage(flingTracker.verticalDirection);
                }
            }
        } else {
            // Free fling: velocities are negated because content scrolls opposite to the finger's
            // motion, and computeScroll then animates and clamps it.
            scroller.forceFinished(true);
            scroller.fling(getScrollX(), getScrollY(), (int)-velocityX, (int)-velocityY, getMinScrollRangeX(), getScrollRangeX(), getMinScrollRangeY(), getScrollRangeY(), 0, 0);
            ViewCompat.postInvalidateOnAnimation(this);
        }
        return true;
    }

    public void setScaleEnabled(final boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public float getMinScaleFactor() {
        return minScaleFactor;
    }

    public void setMinScaleFactor(final float minScaleFactor) {
        this.minScaleFactor = minScaleFactor;
    }

    public float getMaxScaleFactor() {
        return maxScaleFactor;
    }

    public void setMaxScaleFactor(final float maxScaleFactor) {
        this.maxScaleFactor = maxScaleFactor;
    }

    public void setVerticalScrollingEnabled(final boolean verticalScrollEnabled) {
        this.verticalScrollEnabled = verticalScrollEnabled;
    }

    public void setHorizontalScrollingEnabled(final boolean horizontalScrollEnabled) {
        this.horizontalScrollEnabled = horizontalScrollEnabled;
    }

    public void setPaginationEnabled(final boolean paginationEnabled) {
        this.paginationEnabled = paginationEnabled;
    }

    public void setPageWidth(final int pageWidth) {
        baseWidth = pageWidth;
        this.pageWidth = pageWidth;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public void setPageHeight(final int pageHeight) {
        baseHeight = pageHeight;
        this.pageHeight = pageHeight;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    protected boolean findVerticalScrollable(final View root, final boolean leaf, final int direction, final int x, final int y) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }

        if (root instanceof ViewGroup) {
            final ViewGroup g = (ViewGroup) root;
            final int sx = root.getScrollX();
            final int sy = root.getScrollY();

            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                final View child = g.getChildAt(i);
                if (x + sx >= child.getLeft() && x + sx < child.getRight() &&
                        y + sy >= child.getTop() && y + sy < child.getBottom()) {
                    final int l = x + sx - child.getLeft();
                    final int t = y + sy - child.getTop();
                    if (findVerticalScrollable(child, true, direction, l, t)) {
                        return true;
                    }
                }
            }
        }
        return leaf && ViewCompat.canScrollVertically(root, direction);
    }

    protected boolean findHorizontalScrollable(final View root, final boolean leaf, final int direction, final int x, final int y) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }

        if (root instanceof ViewGroup) {
            final ViewGroup g = (ViewGroup) root;
            final int sx = root.getScrollX();
            final int sy = root.getScrollY();

            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                final View child = g.getChildAt(i);
                if (x + sx >= child.getLeft() && x + sx < child.getRight() &&
                        y + sy >= child.getTop() && y + sy < child.getBottom() &&
                        findHorizontalScrollable(child, true, direction, x + sx - child.getLeft(), y + sy - child.getTop())) {
                    return true;
                }
            }
        }
        return leaf && ViewCompat.canScrollHorizontally(root, direction);
    }

    private void startScrollCheck() {
        if(scrollListener != null) {
            scrollListener.onScrollStarted();
            post(scrollCheckRunnable);
        }
    }

    private void flingToPage(final float velocityX, final float velocityY) {
        startScrollCheck();
        // The fling is bounded to the current page. Example: pageWidth 1000, view width 800 and
        // column 2 allow scrollX between 2000 and 2200.
        scroller.fling(getScrollX(), getScrollY(), -((int) velocityX), -((int) velocityY),
                pagingState.column * pageWidth, (pagingState.column + 1) * pageWidth
                        - getWidth(), pagingState.row * pageHeight, (pagingState.row + 1) * pageHeight - getHeight(), 0, 0);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private void recordFlingDirection(final float velocityX, final float velocityY) {
        // A negative velocity means the finger moved left or up, recorded as heading toward the
        // right or bottom page; zero velocity counts as LEFT or TOP.
        if (velocityX < 0) {
            flingTracker.setHorizontalDirection(Direction.RIGHT);
        } else {
            flingTracker.setHorizontalDirection(Direction.LEFT);
        }

        if (velocityY < 0) {
            flingTracker.setVerticalDirection(Direction.BOTTOM);
        } else {
            flingTracker.setVerticalDirection(Direction.TOP);
        }
    }

    private boolean canPageBothAxes() {
        return canPageHorizontally() && canPageVertically();
    }

    /**
     * True when the viewport has not yet reached the current page's edge in the fling direction,
     * and also when no direction is recorded.
     */
    private boolean canPageHorizontally() {
        if (flingTracker.isMovingLeft()) {
            return !pagingState.atLeftEdge;
        } else if (flingTracker.isMovingRight()) {
            return !pagingState.atRightEdge;
        }
        return true;
    }

    private boolean canPageVertically() {
        if (flingTracker.isMovingUp()) {
            return !pagingState.atTopEdge;
        } else if (flingTracker.isMovingDown()) {
            return !pagingState.atBottomEdge;
        }
        return true;
    }

    /**
     * Aligns the viewport with the top-left corner of the current page; used after an orientation
     * restore.
     */
    private void snapToCurrentPage() {
        if (!paginationEnabled) {
            return;
        }
        smoothScrollTo(pagingState.column * pageWidth, pagingState.row * pageHeight);
    }

    /**
     * For each axis, the page's resting window runs from its left edge to its right edge minus the
     * view width. A drag past that window by more than half the view width, in the drag direction,
     * moves to the neighbouring page; a smaller overshoot snaps back. The nearer edge of the
     * chosen page is then targeted.
     */
    private void snapToNearestPage() {
        if (!paginationEnabled) {
            return;
        }
        final int scrollLeft;
        final int scrollRight;
        final int scrollX;
        final int width = getWidth();
        final int hysteresisX = width / 2;

        scrollLeft = pagingState.column * pageWidth;
        scrollRight = (pagingState.column + 1) * pageWidth - width;
        scrollX = getScrollX();

        final boolean leftOutside = scrollX < scrollLeft - hysteresisX;
        final boolean rightOutside = scrollX > scrollRight + hysteresisX;

        boolean snapLeft = false;
        // Example: pageWidth 1000, width 800, column 1 gives the window [1000, 1200] and
        // hysteresis 400. A drag recorded as RIGHT ending at scrollX 1700 exceeds 1600, so column
        // becomes 2. Its edges 2000 and 2200 are 300 and 500 away, so the target is 2000.
        if (touchTracker.isMovingLeft() && leftOutside) {
            pagingState.column--;
            snapLeft = true;
        } else if (touchTracker.isMovingRight() && rightOutside) {
            pagingState.column++;
            snapLeft = true;
        } else if (scrollX < scrollLeft || scrollX > scrollRight) {
            snapLeft = true;
        }

        int nextX = scrollX;
        if (snapLeft) {
            final int nextLeft = pagingState.column * pageWidth;
            final int nextRight = (pagingState.column + 1) * pageWidth - width;
            final int distLeft = Math.abs(scrollX - nextLeft);
            final int distRight = Math.abs(nextRight - scrollX);
            nextX = distLeft < distRight ? nextLeft : nextRight;
        }

        final int scrollTop;
        final int scrollBottom;
        final int scrollY;
        final int height = getHeight();
        final int hysteresisY = height / 2;
        scrollTop = pagingState.row * pageHeight;
        scrollBottom = (pagingState.row + 1) * pageHeight - height;
        scrollY = getScrollY();

        final boolean topOutside = scrollY < scrollTop - hysteresisY;
        final boolean bottomOutside = scrollY > scrollBottom + hysteresisY;

        boolean snapTop = false;
        // Same rule vertically: a drag beyond half the view height past the window changes the
        // row, otherwise the position returns inside the current row.
        if (touchTracker.isMovingUp() && topOutside) {
            pagingState.row--;
            snapTop = true;
        } else if (touchTracker.isMovingDown() && bottomOutside) {
            pagingState.row++;
            snapTop = true;
        } else if (scrollY < scrollTop || scrollY > scrollBottom) {
            snapTop = true;
        }

        int nextY = scrollY;
        if (snapTop) {
            final int nextTop = pagingState.row * pageHeight;
            final int nextBottom = (pagingState.row + 1) * pageHeight - height;
            final int distTop = Math.abs(scrollY - nextTop);
            final int distBottom = Math.abs(nextBottom - scrollY);
            nextY = distTop < distBottom ? nextTop : nextBottom;
        }

        smoothScrollTo(nextX, nextY);
    }

    /**
     * Moving to a previous page aligns the viewport with that page's far edge (right or bottom);
     * moving to a next page aligns it with the near edge (left or top). Column and row are not
     * checked against the page counts here; the animated position is clamped only in
     * computeScroll.
     */
    private void turnPage(final Direction dir) {
        scroller.forceFinished(true);
        startScrollCheck();
        switch (dir) {
            case LEFT:
                pagingState.column--;
                scroller.startScroll(getScrollX(), getScrollY(), (pagingState.column + 1) * pageWidth - getScrollX() - getWidth(), 0);
                break;
            case RIGHT:
                pagingState.column++;
                scroller.startScroll(getScrollX(), getScrollY(), pagingState.column * pageWidth - getScrollX(), 0);
                break;
            case BOTTOM:
                pagingState.row++;
                scroller.startScroll(getScrollX(), getScrollY(), 0, pagingState.row * pageHeight - getScrollY());
                break;
            case TOP:
                pagingState.row--;
                scroller.startScroll(getScrollX(), getScrollY(), 0, (pagingState.row + 1) * pageHeight - getScrollY() - getHeight());
                break;
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    protected void ensureSingleChild() {
        // Runs before super.addView, so any existing child means this would be the second.
        if (getChildCount() > 0) {
            throw new IllegalStateException("ZoomablePagingScrollView can host only one direct child");
        }
    }

    /**
     * A top-left pivot keeps the child's layout left and top fixed while scaling, which the
     * width-times-scale math in getContentViewWidth relies on.
     */
    private void setPivotToTopLeft(View child) {
        child.setPivotX(0);
        child.setPivotY(0);
    }

    private int getColumnCount() {
        // Partial pages count as whole pages. Example: content 2500 wide and pageWidth 1000 give 3
        // columns.
        return (int) Math.ceil(getContentViewWidth() / (double) pageWidth);
    }

    private int getRowCount() {
        return (int) Math.ceil(getContentViewHeight() / (double) pageHeight);
    }

    /**
     * Scaling alone also enables a range, so zoomed content can be panned even with scrolling
     * disabled. Example with paging: content 2500, view 800 and pages of 1000 give min(3000, 1700)
     * = 1700.
     */
    protected int getScrollRangeX() {
        if (horizontalScrollEnabled || scaleEnabled) {
            if (paginationEnabled) {
                final int contentViewWidth = getContentViewWidth();
                return Math.max(0, Math.min(getColumnCount() * pageWidth, contentViewWidth - getWidth()));
            } else {
                int scrollRangeX = Math.max(0, getContentViewWidth() - getWidth());
                // For horizontally centred content, the maximum shifts by the child's layout left.
                // Example: a 1200-wide child centred in a 1000-wide view has left −100, so the
                // maximum becomes 200 − 100 = 100.
                if ((getContentViewGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                    int contentViewWidth = getContentViewWidth();
                    final int width = getWidth();
                    final int contentViewLeft = getContentView().getLeft();
                    if (contentViewWidth < width) {
                        scrollRangeX -= (int) (contentViewLeft - (width - contentViewWidth) / 2f);
                    } else {
                        scrollRangeX += contentViewLeft;
                    }
                }
                return scrollRangeX;
            }
        }
        return 0;
    }

    protected int getScrollRangeY() {
        if (verticalScrollEnabled || scaleEnabled) {
            if (paginationEnabled) {
                final int contentViewHeight = getContentViewHeight();
                return Math.max(0, Math.min(getRowCount() * pageHeight, contentViewHeight - getHeight()));
            } else {
                int scrollRangeY = Math.max(0, getContentViewHeight() - getHeight());
                if ((getContentViewGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
                    int contentViewHeight = getContentViewHeight();
                    final int height = getHeight();
                    final int contentViewTop = getContentView().getTop();
                    if (contentViewHeight < height) {
                        scrollRangeY -= (int) (contentViewTop - (height - contentViewHeight) / 2f);
                    } else {
                        scrollRangeY += contentViewTop;
                    }
                }
                return scrollRangeY;
            }
        }
        return 0;
    }

    /**
     * Direction is recorded from the drag's start to the lift point before snapping. Only UP
     * snaps; CANCEL just refreshes the edges.
     */
    protected void handleTouchEnd(final MotionEvent event) {
        touchTracker.updateCurrent(event.getX(), event.getY());
        pagingState.updateEdges();
        final int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_UP) {
            snapToNearestPage();
        }
    }

    public void smoothScrollTo(int x, int y) {
        if (getChildCount() > 0) {
            final int maxScrollRangeX = getScrollRangeX();
            final int maxScrollRangeY = getScrollRangeY();
            final int minScrollRangeX = getMinScrollRangeX();
            final int minScrollRangeY = getMinScrollRangeY();
            // The target is clamped to [−min, max + min] before animating; a target equal to the
            // current position starts nothing.
            x = Math.max(-minScrollRangeX, Math.min(maxScrollRangeX + minScrollRangeX, x));
            y = Math.max(-minScrollRangeY, Math.min(maxScrollRangeY + minScrollRangeY, y));
            if (x != getScrollX() || y != getScrollY()) {
                scroller.forceFinished(true);
                scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), 1000);
                ViewCompat.postInvalidateOnAnimation(this);
                // Edges are recomputed now, from the position before the one-second animation
                // runs.
                pagingState.updateEdges();
            }
        }
    }

    public View getContentView() {
        // Null when no child is attached; the gravity and size helpers below dereference it and so
        // need a child.
        return getChildAt(0);
    }

    protected int getContentViewGravity() {
        final View contentView = getContentView();
        if (contentView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            return ((FrameLayout.LayoutParams) contentView.getLayoutParams()).gravity;
        }
        // Layout params of any other type are treated as left-aligned, so no centring offsets
        // apply.
        return Gravity.LEFT;
    }

    public int getContentViewWidth() {
        View contentView = getContentView();
        // Layout width times scale, truncated. Example: 1000 at scale 1.5 gives 1500.
        return (int) (contentView.getWidth() * contentView.getScaleX());
    }

    public int getContentViewHeight() {
        View contentView = getContentView();
        return (int) (contentView.getHeight() * contentView.getScaleY());
    }

    protected int getContentViewBottom() {
        View contentView = getContentView();
        // These scale the child's layout coordinates in the parent, not distances from its own
        // origin.
        return (int) (contentView.getBottom() * contentView.getScaleY());
    }

    protected int getContentViewTop() {
        View contentView = getContentView();
        return (int) (contentView.getTop() * contentView.getScaleY());
    }

    protected int getContentViewRight() {
        View contentView = getContentView();
        return (int) (contentView.getRight() * contentView.getScaleX());
    }

    protected int getContentViewLeft() {
        View contentView = getContentView();
        return (int) (contentView.getLeft() * contentView.getScaleX());
    }

    /**
     * Returns how far scrolling may go below zero to keep centred content in view. Example: view
     * 1000, child left 100, scaled width 400 gives (1000 − 400)/2 = 300 and 100 − 300 = −200, so
     * this returns 200 and scrollX may reach −200, placing the content at 300. For a 1200-wide
     * child with left −100 it returns 100.
     */
    protected int getMinScrollRangeX() {
        int minScrollRangeX = 0;
        if ((getContentViewGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            final int contentViewWidth = getContentViewWidth();
            final int width = getWidth();
            final int contentViewLeft = getContentView().getLeft();
            if (contentViewWidth < width) {
                minScrollRangeX -= (int) (contentViewLeft - (width - contentViewWidth) / 2f);
            } else {
                minScrollRangeX -= contentViewLeft;
            }
        }
        return minScrollRangeX;
    }

    protected int getMinScrollRangeY() {
        int minScrollRangeY = 0;
        if ((getContentViewGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            final int contentViewHeight = getContentViewHeight();
            final int height = getHeight();
            final int contentViewTop = getContentView().getTop();
            if (contentViewHeight < height) {
                minScrollRangeY -= (int) (contentViewTop - (height - contentViewHeight) / 2f);
            } else {
                minScrollRangeY -= contentViewTop;
            }
        }
        return minScrollRangeY;
    }

    private void clampPageSize() {
        // Keeps the zoomed page within the base size times the scale bounds. Example: base 1000
        // with bounds 1 and 4 limits pageWidth to 1000 through 4000.
        if (pageWidth < baseWidth * getMinScaleFactor()) {
            pageWidth = Math.round(baseWidth * getMinScaleFactor());
        }
        if (pageHeight < baseHeight * getMinScaleFactor()) {
            pageHeight = Math.round(baseHeight * getMinScaleFactor());
        }
        if (pageWidth > baseWidth * getMaxScaleFactor()) {
            pageWidth = Math.round(baseWidth * getMaxScaleFactor());
        }
        if (pageHeight > baseHeight * getMaxScaleFactor()) {
            pageHeight = Math.round(baseHeight * getMaxScaleFactor());
        }
    }

    private void applyScaleToPageSize(final float scaleFactor) {
        // The compound assignment truncates to int on each pinch event, so many small factors lose
        // a little per step. Example: 1000 × 1.05 = 1050.
        pageWidth *= scaleFactor;
        pageHeight *= scaleFactor;
    }

    private void scalePage(float scaleFactor) {
        applyScaleToPageSize(scaleFactor);
        clampPageSize();
    }

    protected void zoomAt(final float factor, final float x, final float y) {
        final View contentView = getContentView();
        // The page size is scaled before, and independently of, the child's scale, and it is
        // clamped on its own.
        scalePage(factor);
        final float scale = Math.max(getMinScaleFactor(), Math.min(getMaxScaleFactor(), contentView.getScaleX() * factor));
        // When the clamped scale equals the current one (already at a limit), the scroll position
        // is left alone.
        if (Float.compare(contentView.getScaleX(), scale) != 0) {
            contentView.setScaleX(scale);
            contentView.setScaleY(scale);
            final int minScrollRangeX = getMinScrollRangeX();
            final int minScrollRangeY = getMinScrollRangeY();
            final int scrollRangeX = getScrollRangeX();
            final int scrollRangeY = getScrollRangeY();

            // Gravity comes from the stage configuration, not from the child's layout params as in
            // the range helpers.
            final int grav = stageController.getStorytelling().getConfig().getStorage().resolveGravity(stageController);
            final int horizontalGravity = grav & Gravity.HORIZONTAL_GRAVITY_MASK;
            final int verticalGravity = grav & Gravity.VERTICAL_GRAVITY_MASK;
            final int contentViewWidth = getContentViewWidth();
            final int contentViewLeft = getContentView().getLeft();
            final int width = getWidth();
            final float nextScrollX;
            // tx is the focal point in content coordinates. Scaling moves that point to tx ×
            // factor, so a scroll of tx × factor − x keeps it under the fingers, then clamped to
            // the range. Example: scrollX 0, left 0, x 400, factor 1.5 give 600 − 400 = 200.
            final float tx = getScrollX() + x - contentViewLeft;
            if (contentViewWidth > width) {
                nextScrollX = contentViewLeft + Math.max(minScrollRangeX, Math.min(tx * factor - x - minScrollRangeX, scrollRangeX + contentViewLeft));
            } else if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
                // Content narrower than the view and centred gets a fixed offset that centres it
                // instead of following the focal point.
                nextScrollX = contentViewLeft - (width - contentViewWidth) / 2f;
            } else {
                nextScrollX = Math.max(minScrollRangeX, Math.min(tx * factor - x - minScrollRangeX, scrollRangeX + contentViewLeft));
            }

            final int contentViewHeight = getContentViewHeight();
            final int contentViewTop = getContentView().getTop();
            final int height = getHeight();
            final float nextScrollY;
            final float ty = getScrollY() + y - contentViewTop;
            if (contentViewHeight > height) {
                nextScrollY = contentViewTop + Math.max(minScrollRangeY, Math.min(ty * factor - y - minScrollRangeY, scrollRangeY + contentViewTop));
            } else if (verticalGravity == Gravity.CENTER_VERTICAL) {
                nextScrollY = contentViewTop - (height - contentViewHeight) / 2f;
            } else {
                nextScrollY = Math.max(minScrollRangeY, Math.min(ty * factor - y - minScrollRangeY, scrollRangeY + contentViewTop));
            }
            scrollTo((int) nextScrollX, (int) nextScrollY);
        }
        // The redraw and edge refresh run even when the scale did not change.
        ViewCompat.postInvalidateOnAnimation(this);
        pagingState.updateEdges();
    }

    private void setupChild(final View child) {
        ensureSingleChild();
        setPivotToTopLeft(child);
        // Each child reports its size changes, so the scroll position can follow a relayout.
        child.addOnLayoutChangeListener((v, l, t, r, b, oL, oT, oR, oB) -> onChildLayoutChange(v, l, t, r, b, oL, oT, oR, oB));
    }

    private void onChildLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final int width = (right - left);
        final int oldWidth = oldRight - oldLeft;
        final int oldHeight = oldBottom - oldTop;
        // A first layout, where the old size is zero, is ignored; only a resize of an already
        // laid-out child adjusts the scroll.
        final boolean hadPreviousLayout = oldWidth != 0 && oldHeight != 0;
        final boolean sizeChanged = oldWidth != width || oldHeight != (bottom - top);
        if (hadPreviousLayout && sizeChanged) {
            if (pendingRestore) {
                pendingRestore = false;
                restoreScrollPosition();
            } else {
                // The width ratio scales both axes. Example: width 1000 to 1500 gives a factor of
                // 1.5, moving scrollX 400 to 600.
                final float scale = scaleOnLayout ? 1 : width / (float) oldWidth;
                scaleScrollPosition(scale);
            }
        }
        scaleOnLayout = false;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Only orientation changes are recorded. The ranges are saved now, before the new layout
        // changes them.
        if (lastOrientation != newConfig.orientation) {
            pendingRestore = true;
            savedScrollRangeX = getScrollRangeX();
            savedScrollRangeY = getScrollRangeY();
            lastOrientation = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    protected void scaleScrollPosition(final float factor) {
        final int minScrollRangeX = -getMinScrollRangeX();
        final int minScrollRangeY = -getMinScrollRangeY();
        final int maxScrollRangeX = getScrollRangeX();
        final int maxScrollRangeY = getScrollRangeY();
        final int nextScrollX = (int) (getScrollX() * factor);
        final int nextScrollY = (int) (getScrollY() * factor);
        // Edges are computed before scrollTo, so they describe the position before this move.
        pagingState.updateEdges();
        scrollTo(Math.max(minScrollRangeX, Math.min(nextScrollX, maxScrollRangeX)), Math.max(minScrollRangeY, Math.min(nextScrollY, maxScrollRangeY)));
    }

    /**
     * Only a StageView child is restored. The position is scaled by the ratio of new to saved
     * range per axis. Example: saved 1000 and new 1600 move scrollX 500 to 800. A zero saved range
     * makes the float factor infinite or NaN, which the cast and clamp turn into 0 or a range
     * bound.
     */
    protected void restoreScrollPosition() {
        if (getContentView() instanceof StageView) {
            final int minScrollRangeX = -getMinScrollRangeX();
            final int minScrollRangeY = -getMinScrollRangeY();
            final int maxScrollRangeX = getScrollRangeX();
            final int maxScrollRangeY = getScrollRangeY();
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();
            final float factorX = (float) maxScrollRangeX / savedScrollRangeX;
            final float factorY = (float) maxScrollRangeY / savedScrollRangeY;
            final int nextScrollX = (int) (scrollX * factorX);
            final int nextScrollY = (int) (scrollY * factorY);
            final int clampedScrollX = Math.max(minScrollRangeX, Math.min(nextScrollX, maxScrollRangeX));
            final int clampedScrollY = Math.max(minScrollRangeY, Math.min(nextScrollY, maxScrollRangeY));
            pagingState.updateEdges();
            scrollTo(clampedScrollX, clampedScrollY);
            // With paging enabled, the view then animates to the top-left of the current page.
            snapToCurrentPage();
        }
    }

    /**
     * Call before causing a child relayout whose scroll position should stay as it is.
     */
    protected void markScaleOnLayout() {
        scaleOnLayout = true;
    }

    public void setEngine(StorytellingEngine engine) {
        this.engine = engine;
    }

    public StorytellingEngine getEngine() {
        return engine;
    }

    public void setStageController(StageController stageController) {
        this.stageController = stageController;
    }

    public int getPagingColumn() {
        return pagingState.column;
    }

    public int getPagingRow() {
        return pagingState.row;
    }

    /**
     * Changes only the page indices and edge flags; the view does not scroll until a snap or fling
     * uses them.
     */
    public void setPagingPosition(int column, int row) {
        pagingState.column = column;
        pagingState.row = row;
        pagingState.updateEdges();
    }

    /**
     * onScrollStarted fires from startScrollCheck when a fling or page turn begins;
     * onScrollFinished fires once polling sees the position stop.
     */
    public interface ScrollListener {
        void onScrollStarted();
        void onScrollFinished();
    }

    private enum ScrollAxis {
        NONE,
        HORIZONTAL,
        VERTICAL
    }

    /**
     * These name the page being moved toward, not the finger: a finger moving left records RIGHT,
     * and a finger moving up records BOTTOM.
     */
    private enum Direction {
        LEFT,
        RIGHT,
        BOTTOM,
        TOP
    }

    /**
     * Directions start as null, so every isMoving check is false until a direction is recorded.
     */
    private static class SwipeTracker {
        Direction horizontalDirection;
        Direction verticalDirection;
        private float startX;
        private float startY;
        private float currentX;
        private float currentY;

        public void setHorizontalDirection(Direction direction) {
            horizontalDirection = direction;
        }

        public void setVerticalDirection(Direction direction) {
            verticalDirection = direction;
        }

        public boolean isMovingRight() {
            return horizontalDirection == Direction.RIGHT;
        }

        public boolean isMovingLeft() {
            return horizontalDirection == Direction.LEFT;
        }

        public boolean isMovingUp() {
            return verticalDirection == Direction.TOP;
        }

        public boolean isMovingDown() {
            return verticalDirection == Direction.BOTTOM;
        }

        public void setStart(float x, float y) {
            startX = x;
            startY = y;
        }

        /**
         * Direction is taken from start versus current; an unchanged coordinate keeps the previous
         * direction for that axis.
         */
        public void updateCurrent(float x, float y) {
            currentX = x;
            currentY = y;
            if (startX > x) {
                setHorizontalDirection(Direction.RIGHT);
            } else if (startX < x) {
                setHorizontalDirection(Direction.LEFT);
            }

            if (startY > y) {
                setVerticalDirection(Direction.BOTTOM);
            } else if (startY < y) {
                setVerticalDirection(Direction.TOP);
            }
        }
    }

    private class PagingState {
        public int column = 0;
        public int row = 0;
        public boolean atLeftEdge;
        public boolean atRightEdge;
        public boolean atTopEdge;
        public boolean atBottomEdge;

        PagingState() {
            // The listener on the outer view removes itself on first call, so edges are computed
            // once after the first layout, when the view has a size.
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    updateEdges();
                }
            });
        }

        /**
         * Each flag is true when the viewport reaches or passes that edge of the current page.
         * Example: pageWidth 1000, width 800, column 1. At scrollX 1000 the left flag is true and
         * the right flag false (2000 > 1800). At scrollX 1200 the left flag is false and the right
         * flag true.
         */
        public void updateEdges() {
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();
            final int h = getHeight();
            final int w = getWidth();
            atLeftEdge = column * pageWidth >= scrollX;
            atRightEdge = (column + 1) * pageWidth <= scrollX + w;
            atTopEdge = row * pageHeight >= scrollY;
            atBottomEdge = (row + 1) * pageHeight <= scrollY + h;
        }

        @Override
        public String toString() {
            return "[" +
                    "col=" + column +
                    ", row=" + row +
                    ", l=" + atLeftEdge +
                    ", r=" + atRightEdge +
                    ", t=" + atTopEdge +
                    ", b=" + atBottomEdge +
                    ", pageW=" + pageWidth +
                    ", pageH=" + pageHeight +
                    ']';
        }
    }
}
