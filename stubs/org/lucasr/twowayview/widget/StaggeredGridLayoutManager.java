package org.lucasr.twowayview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import org.lucasr.twowayview.TwoWayLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for twowayview's {@code StaggeredGridLayoutManager} (org.lucasr.twowayview:layouts, not served): a
 * staggered grid of equal lanes (columns when vertical, rows when horizontal). Each item takes
 * {@link LayoutParams#span} lanes (set while it is bound) at the position where those lanes end first, and keeps
 * its own measured length. It scrolls along the orientation; items out of sight go back to the recycler. The
 * item places are kept until the data or the layout changes, so scrolling back does not move them.
 */
public class StaggeredGridLayoutManager extends TwoWayLayoutManager {

    /** Layout params of an item: how many lanes it spans. */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        public int span = 1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                span = ((LayoutParams) source).span;
            }
        }
    }

    private final int laneCount;

    /** The places of the items laid out so far, in lane units across and pixels along; index = position. */
    private final List<Rect> places = new ArrayList<>();

    private int scrollOffset;

    private int contentLength;

    public StaggeredGridLayoutManager(Orientation orientation, int numColumns, int numRows) {
        super(orientation);
        this.laneCount = Math.max(1, orientation == Orientation.VERTICAL ? numColumns : numRows);
    }

    public int getLaneCount() {
        return laneCount;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return isVertical()
                ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return isVertical();
    }

    @Override
    public boolean canScrollHorizontally() {
        return !isVertical();
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        places.clear();
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        places.clear();
        scrollOffset = 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            places.clear();
            scrollOffset = 0;
            contentLength = 0;
            return;
        }
        places.clear();
        detachAndScrapAttachedViews(recycler);
        fill(recycler, state);
        // the content may have become shorter than the current offset
        int maxOffset = Math.max(0, contentLength - visibleLength());
        if (scrollOffset > maxOffset) {
            scrollOffset = maxOffset;
            detachAndScrapAttachedViews(recycler);
            fill(recycler, state);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public void scrollToPosition(int position) {
        if (position >= 0 && position < places.size()) {
            scrollOffset = places.get(position).top;
            requestLayout();
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollOffset;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentLength;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return visibleLength();
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || delta == 0) {
            return 0;
        }
        int maxOffset = Math.max(0, contentLength - visibleLength());
        int target = Math.max(0, Math.min(maxOffset, scrollOffset + delta));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        detachAndScrapAttachedViews(recycler);
        fill(recycler, state);
        return consumed;
    }

    private int visibleLength() {
        return isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int laneSize() {
        int across = isVertical() ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, across / laneCount);
    }

    /**
     * Places the items from the first one on until the visible area is full, adding those in sight. Items with a
     * known place are only added when they are visible; new ones are measured to find their place.
     */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        final int laneSize = laneSize();
        final int visibleEnd = scrollOffset + visibleLength();
        final int[] laneEnds = new int[laneCount];
        final int itemCount = state.getItemCount();
        contentLength = 0;
        for (int position = 0; position < itemCount; position++) {
            Rect place = position < places.size() ? places.get(position) : null;
            View view = null;
            if (place == null) {
                if (Arrays.stream(laneEnds).min().getAsInt() > visibleEnd) {
                    break;
                }
                view = recycler.getViewForPosition(position);
                addView(view);
                int span = Math.min(laneCount, Math.max(1, ((LayoutParams) view.getLayoutParams()).span));
                measure(view, span * laneSize);
                int length = isVertical() ? getDecoratedMeasuredHeight(view) : getDecoratedMeasuredWidth(view);
                int lane = firstLane(laneEnds, span);
                int start = laneEnds[lane];
                for (int i = lane; i < lane + span; i++) {
                    start = Math.max(start, laneEnds[i]);
                }
                place = new Rect(lane, start, lane + span, start + length);
                places.add(place);
            }
            for (int i = place.left; i < place.right; i++) {
                laneEnds[i] = Math.max(laneEnds[i], place.bottom);
            }
            contentLength = Math.max(contentLength, place.bottom);
            boolean visible = place.bottom > scrollOffset && place.top < visibleEnd;
            if (visible) {
                if (view == null) {
                    view = recycler.getViewForPosition(position);
                    addView(view);
                    measure(view, (place.right - place.left) * laneSize);
                }
                layout(view, place, laneSize);
            } else if (view != null) {
                removeAndRecycleView(view, recycler);
            }
        }
    }

    /** The lane at which {@code span} neighbouring lanes end first. */
    private int firstLane(int[] laneEnds, int span) {
        int best = 0;
        int bestEnd = Integer.MAX_VALUE;
        for (int lane = 0; lane + span <= laneCount; lane++) {
            int end = 0;
            for (int i = lane; i < lane + span; i++) {
                end = Math.max(end, laneEnds[i]);
            }
            if (end < bestEnd) {
                bestEnd = end;
                best = lane;
            }
        }
        return best;
    }

    private void measure(View view, int across) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        Rect insets = new Rect();
        calculateItemDecorationsForChild(view, insets);
        int acrossSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, across
                - (isVertical() ? insets.left + insets.right + lp.leftMargin + lp.rightMargin
                : insets.top + insets.bottom + lp.topMargin + lp.bottomMargin)), View.MeasureSpec.EXACTLY);
        int alongSize = isVertical() ? lp.height : lp.width;
        int alongSpec = alongSize >= 0 ? View.MeasureSpec.makeMeasureSpec(alongSize, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (isVertical()) {
            view.measure(acrossSpec, alongSpec);
        } else {
            view.measure(alongSpec, acrossSpec);
        }
    }

    private void layout(View view, Rect place, int laneSize) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int acrossStart = place.left * laneSize;
        int alongStart = place.top - scrollOffset;
        if (isVertical()) {
            int left = getPaddingLeft() + acrossStart + lp.leftMargin;
            int top = getPaddingTop() + alongStart + lp.topMargin;
            layoutDecorated(view, left, top, left + getDecoratedMeasuredWidth(view), top + getDecoratedMeasuredHeight(view));
        } else {
            int left = getPaddingLeft() + alongStart + lp.leftMargin;
            int top = getPaddingTop() + acrossStart + lp.topMargin;
            layoutDecorated(view, left, top, left + getDecoratedMeasuredWidth(view), top + getDecoratedMeasuredHeight(view));
        }
    }
}
