/*
 * Lays out a TextFrame's document at the controller's scale and turns vertical scrolling into
 * story actions. onMeasure recomputes each marker range's center, sets the scale and parent width,
 * and takes exact dimensions from the controller. ScrollAnchor saves the scroll position before
 * measuring and reapplies it proportionally after the viewport is resized. onScrollChanged
 * compares old and new positions at a crop line against each marker's bounds and center to run or
 * dispatch that marker's actions. It then reports the offset within each matching text output to
 * the position tracker. The controller's restoring flag, set around layout and restoration,
 * suppresses marker actions for those programmatic scrolls.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.IDocumentLayout;
import com.raltalor.purple.storytellingengine.android.util.ViewUtils;
import com.raltalor.purple.storytellingengine.android.widget.LayoutMode;
import com.raltalor.purple.storytellingengine.android.widget.SignalDispatcher;
import com.raltalor.purple.storytellingengine.android.widget.WidgetView;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("RestrictedApi")
public class StorytellingTextView extends DocumentView implements WidgetView<TextFrame, TextWidget2>
{
    private static final Logger logger = LoggerFactory.getLogger(StorytellingTextView.class);

    /**
     * The width, height and scale from the previous onMeasure; a change in any of them restarts
     * the document measure task. resetMeasurement zeroes them, so the next pass restarts for any
     * nonzero size or scale.
     */
    private float lastScaleFactor;

    private int lastWidth;

    private int lastHeight;

    /**
     * These hold the output id and relative offset last reported from onScrollChanged. They can
     * also be overwritten from outside through the setters.
     */
    private String currentTextScrollingOutputId;

    private float currentContentOffsetRel;

    private Drawable foregroundDrawable;

    private final TextWidget2 controller;

    private final SignalDispatcher positionTracker;

    private final ScrollAnchor scrollAnchor;

    private final boolean debugEnabled;

    @Override
    public TextWidget2 getController() {
        return controller;
    }


    /**
     * Keeps the scroll position proportional across viewport resizes by reapplying the saved
     * scroll Y, as a fraction of the old viewport height, to the new measured height. For example,
     * scroll 500 in a 2000 high viewport gives a ratio of 0.25; if the new height is 3000, it
     * scrolls to 750.
     */
    private static class ScrollAnchor
    {
        private final StorytellingTextView textView;

        private int lastViewportHeight;

        private int lastScrollY;

        /**
         * Constructs a ScrollAnchor that can update scroll position.
         */
        ScrollAnchor(final StorytellingTextView textView)
        {
            this.textView = textView;
        }

        /**
         * Called before onMeasure() to save the current viewport height and scroll position.
         */
        public void saveScrollPosition(final int widthMeasureSpec, final int heightMeasureSpec)
        {
            final int viewportHeight = textView.getViewportView().getHeight();
            // A zero height means the viewport has not been laid out yet. Keeping the previous
            // saved values here also prevents a division by zero in restoreScrollPosition.
            if (viewportHeight > 0)
            {
                lastViewportHeight = viewportHeight;
                lastScrollY = textView.getScrollY();
            }
        }

        /**
         * beforeLayout, afterMeasure and afterLayout have empty bodies; they are called around
         * measure and layout.
         */
        public void beforeLayout(final boolean changed, final int l, final int t, final int r, final int b)
        {
        }

        public void afterMeasure(final int width, final int height)
        {
        }

        public void afterLayout(final boolean changed, final int l, final int t, final int r, final int b)
        {
        }

        /**
         * Restores the scroll position based on the saved ratio.
         */
        public void restoreScrollPosition()
        {
            if (this.lastViewportHeight > 0)
            {
                final TextWidget2 textController = textView.getController();
                // The restoring flag makes onScrollChanged skip marker actions for this
                // programmatic scroll, but position tracking there still runs.
                textController.setRestoring(true);
                final float ratio = lastScrollY / (float)this.lastViewportHeight;
                int y = textView.getViewportView().getMeasuredHeight();
                this.textView.scrollTo(textView.getScrollX(), (int)(y * ratio));
                textController.setRestoring(false);
            }
        }
    }

    public StorytellingTextView(final Context context, final TextWidget2 controller)
    {
        super(context, 1, controller);
        this.controller = controller;

        this.positionTracker = this.controller.getStorytelling().getActionListener();
        // Scrolling starts disabled until setScrollingEnabled is called. Until then,
        // canScrollVertically and canScrollHorizontally answer only from the controller's swipes.
        mScrollingEnabled = false;
        setNestedScrollingEnabled(false);

        this.scrollAnchor = new ScrollAnchor(this);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        this.debugEnabled = this.controller.getStorytelling().getConfig().isDebugEnabled();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // computing all markers
        final List<MarkerRange> markerRanges = ((TextFrame)controller.getWidget()).getRules();
        // Each marker's center is recomputed before every measure, so onScrollChanged and the
        // debug drawing read a current getCenter value.
        for (final MarkerRange markerRange : markerRanges)
        {
            markerRange.computeCenter();
        }

        final IDocumentLayout.LayoutParams layoutParams = this.getDocumentLayoutParams();
        final TextFrame textFrame = (TextFrame)controller.getWidget();
        final float scale = this.controller.getScale();
        final float parentWidth;

        // MATCH_PARENT takes the width offered by the parent's spec. Otherwise the frame width is
        // scaled; for example, width 400 at scale 1.5 gives 600.
        if (textFrame.getLayoutMode() == LayoutMode.MATCH_PARENT)
        {
            parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        else
        {
            parentWidth = textFrame.getWidth() * scale;
        }

        layoutParams.setScaleFactor(scale);
        layoutParams.setParentWidth(parentWidth);

        // The controller returns the width and height as a pair, and both are forced into EXACTLY
        // specs for the document view.
        final int[] dimensions = controller.measure(this, widthMeasureSpec, heightMeasureSpec);
        final int newWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(dimensions[0], View.MeasureSpec.EXACTLY);
        final int newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(dimensions[1], View.MeasureSpec.EXACTLY);

        final boolean widthChanged = lastWidth != dimensions[0];
        final boolean heightChanged = lastHeight != dimensions[1];
        final boolean scaleChanged = lastScaleFactor != scale;
        // The measure task restarts only when size or scale changes, so repeated measure passes
        // with the same values do not discard work already in progress.
        if (widthChanged || heightChanged || scaleChanged)
        {
            measureState = MeasureTaskState.START;
            lastWidth = dimensions[0];
            lastHeight = dimensions[1];
            lastScaleFactor = scale;
        }

        // Saving must come before super.onMeasure so the viewport height and scroll position are
        // captured before they change. The restore happens later, in updateViewportViewSize.
        scrollAnchor.saveScrollPosition(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
        scrollAnchor.afterMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
    {
        scrollAnchor.beforeLayout(changed, l, t, r, b);
        // The restoring flag is held during super.onLayout so any scroll change caused by layout
        // does not fire marker actions.
        this.controller.setRestoring(true);
        super.onLayout(changed, l, t, r, b);
        this.controller.setRestoring(false);
        scrollAnchor.afterLayout(changed, l, t, r, b);
    }

    @Override
    protected synchronized void drawLayout(final Canvas canvas, final int left, final int top, final boolean isRtl)
    {
        super.drawLayout(canvas, left, top, isRtl);
        // The debug overlay draws each rule's start and end as lines. They are shifted by the
        // scroll offset so they move with the content.
        if (this.controller.getStorytelling().getConfig().isDebugEnabled())
        {
            final Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            final List<MarkerRange> rules = ((TextFrame)controller.getWidget()).getRules();
            for (final MarkerRange rule : rules)
            {
                final int yOffset = getScrollY();
                final int startY = rule.getStartY() - yOffset;
                final int endY = rule.getEndY() - yOffset;

                // START DEBUG MARKERS
                paint.setColor(Color.DKGRAY);
                canvas.drawLine(0, startY, getMeasuredWidth(), startY, paint);
                canvas.drawLine(0, endY, getMeasuredWidth(), endY, paint);
                // END DEBUG MARKERS
            }
        }
    }

    @Override
    public void setPadding(final int left, final int top, final int right, final int bottom)
    {
        // The view's own padding always stays zero; the requested values become the document
        // layout's inset padding. They are dropped if no layout exists yet.
        super.setPadding(0, 0, 0, 0);

        final IDocumentLayout layout = getLayout();
        if (layout != null)
        {
            final IDocumentLayout.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.setInsetPaddingLeft(left);
            layoutParams.setInsetPaddingTop(top);
            layoutParams.setInsetPaddingRight(right);
            layoutParams.setInsetPaddingBottom(bottom);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final CharSequence text = getText();
        boolean noText = text == null || text.toString().trim().isEmpty();
        boolean noBackground = ViewUtils.getBackgroundAlpha(this) == 0f;
        boolean alphaZero = getAlpha() == 0f;
        // Because && binds tighter than ||, this is (super handled it and there is visible text)
        // or (the background is not transparent and the view alpha is nonzero). A view with no
        // text and a transparent background therefore lets touches through. super.onTouchEvent is
        // evaluated on every event.
        boolean handle = super.onTouchEvent(event) && !noText || (!noBackground && !alphaZero);
        return handle;
    }

    @Override
    protected void updateViewportViewSize()
    {
        super.updateViewportViewSize();
        scrollAnchor.restoreScrollPosition();
    }

    @Override
    public boolean canScrollVertically(final int direction)
    {
        // A controller swipe in the given direction makes the view report itself scrollable even
        // while its own scrolling is disabled.
        return mScrollingEnabled && super.canScrollVertically(direction) || controller.hasVerticalSwipe(direction);
    }

    @Override
    public boolean canScrollHorizontally(final int direction)
    {
        return mScrollingEnabled && super.canScrollHorizontally(direction) || controller.hasHorizontalSwipe(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent e)
    {
        return controller.onInterceptTouchEvent(this, e);
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        final boolean skipSignalDispatching = controller.isRestoring();
        // Until the layout has a measured height, this returns early, skipping both marker actions
        // and position tracking.
        boolean notMeasured = getLayout().getMeasuredHeight() <= 0;
        if (notMeasured)
        {
            // marker data is not processed until the layout has been measured
            logger.debug("skip onScrollChanged, notMeasured:{}, skipSignalDispatching:{}", notMeasured,
                    skipSignalDispatching);
            return;
        }

        final TextFrame textFrame = (TextFrame)controller.getWidget();

        // scroll positions are taken at the crop line, relative to the view's height
        final float topCropHeightRel = textFrame.getTopCropHeightRel();
        // Positions are taken at a crop line. With a height of 1000 and a ratio of 0.3, the top
        // crop is 300 and the bottom crop is 700, so a scroll of t=200 gives a position of 500.
        final float topCropHeightPx = getHeight() * topCropHeightRel;

        final float bottomCropHeightRel = (1 - topCropHeightRel);
        final float bottomCropHeightPx = getHeight() * bottomCropHeightRel;

        final float currentScrollPos = t + topCropHeightPx;
        if (!skipSignalDispatching)
        {

            final float previousScrollPos = oldt + topCropHeightPx;

            // Equal positions count as not scrolled down, so they take the reverse order and the
            // scroll-up event choices below.
            final boolean isScrolledDown = previousScrollPos < currentScrollPos;

            final List<MarkerRange> markerRanges = textFrame.getRules();
            final int markerSize = markerRanges.size() - 1;
            for (int i = 0; i <= markerSize; i++)
            {
                // the list is walked in reverse when scrolling up
                final MarkerRange markerRange = markerRanges.get(isScrolledDown ? i : markerSize - i);

                final float markerRangeCenter = markerRange.getCenter();
                final int y1 = markerRange.getStartY(); // range(y1 -> y2)
                final int y2 = markerRange.getEndY();
                boolean fromAboveY1 = (previousScrollPos < y1) && (currentScrollPos >= y1);
                boolean fromBelowY2 = (previousScrollPos > y2) && (currentScrollPos <= y2);
                // Fires when the position enters the range across an edge, coming down past y1 or
                // up past y2. For example, with y1=400, prev=350 and cur=450, fromAboveY1 is true.
                if (fromAboveY1 || fromBelowY2)
                {
                    if (debugEnabled) {
                        logger.warn("PRELOAD: oldTopOffset: {}, topOffset: {}, markerMiddle: {}",
                                previousScrollPos, currentScrollPos, markerRangeCenter);
                        logger.error("PRELOAD: fromAbove: {}, fromBelow: {}", fromAboveY1, fromBelowY2);
                    }

                    // Scrolling down selects the SCROLL_UP event and scrolling up selects
                    // SCROLL_DOWN; its actions are passed to dispatchAction.
                    final STMarkerEvent markerEvent = markerRange.findEvent(isScrolledDown ? STMarkerEvent.MarkerEventType.SCROLL_UP : STMarkerEvent.MarkerEventType.SCROLL_DOWN);
                    if (markerEvent != null)
                    {
                        for (final BaseAction baseAction : markerEvent.getActions())
                        {
                            controller.dispatchAction(baseAction);
                        }

                        if (debugEnabled) {
                            String text = String.format("Preloading scene = %s, marker = %s, action = %s",
                                    "", markerRange.getId(), markerEvent.getActions().toString());
                            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                final boolean fromAboveCenter =
                        (previousScrollPos < markerRangeCenter) && (currentScrollPos >= markerRangeCenter);
                final boolean fromBelowCenter =
                        (previousScrollPos > markerRangeCenter) && (currentScrollPos <= markerRangeCenter);

                // Landing exactly on the center counts as a crossing in either direction. The
                // event chosen by direction has its actions run through runAction, and the
                // opposite event's actions are dispatched.
                if (fromAboveCenter || fromBelowCenter)
                {
                    if (debugEnabled) {
                        logger.warn("oldTopOffset: {}, topOffset: {}, markerMiddle: {}",
                                previousScrollPos, currentScrollPos, markerRangeCenter);
                        logger.error("fromAbove: {}, fromBelow: {}", fromAboveCenter, fromBelowCenter);
                    }

                    final STMarkerEvent textMarkerEventStart = markerRange.findEvent(STMarkerEvent.MarkerEventType.SCROLL_UP);
                    final STMarkerEvent textMarkerEventEnd = markerRange.findEvent(STMarkerEvent.MarkerEventType.SCROLL_DOWN);

                    final STMarkerEvent textMarkerEventUp = isScrolledDown ? textMarkerEventStart : textMarkerEventEnd;
                    final STMarkerEvent textMarkerEventDown = isScrolledDown ? textMarkerEventEnd : textMarkerEventStart;

                    if (textMarkerEventUp != null)
                    {
                        for (final BaseAction baseAction : textMarkerEventUp.getActions())
                        {
                            controller.runAction(baseAction);
                        }
                    }

                    if (textMarkerEventDown != null)
                    {
                        for (final BaseAction baseAction : textMarkerEventDown.getActions())
                        {
                            controller.dispatchAction(baseAction);
                        }
                    }
                }
            }
        }

        // positionTracker data
        final List<TextContentOffset> textContentOffsets = controller.initActions();
        for (final TextContentOffset textContentOffset : textContentOffsets)
        {
            final TextWidget textWidget = (TextWidget)textContentOffset.getOutput();
            final String startId = textWidget.getStartMarkerId();
            final MarkerRange startMarker = textFrame.findRule(startId);
            final String endId = textWidget.getEndMarkerId();
            final MarkerRange endMarker = textFrame.findRule(endId);
            // A missing start marker falls back to the top crop line. A missing end marker falls
            // back to the scroll range minus the bottom crop; for example, a range of 5000 with a
            // 700 bottom crop gives 4300.
            final float startY = startMarker == null ? topCropHeightPx : startMarker.getCenter();
            final float endY = endMarker == null ? computeVerticalScrollRange() - bottomCropHeightPx : endMarker.getCenter();
            // Both bounds are inclusive, so each overlapping output is dispatched, and the last
            // match sets the current id and offset.
            if (startY <= currentScrollPos && currentScrollPos <= endY)
            {
                textContentOffset.setContentOffsetAbs(currentScrollPos);
                textContentOffset.setContentOffsetMin(startY);
                textContentOffset.setContentOffsetMax(endY);
                textContentOffset.computeContentOffsetRel();
                currentTextScrollingOutputId = textWidget.getOutputId();
                currentContentOffsetRel = textContentOffset.getContentOffsetRel();
                this.positionTracker.dispatch(textContentOffset);
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);

        // The foreground is drawn after the content and stretched over the whole view.
        if (foregroundDrawable != null)
        {
            this.foregroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            this.foregroundDrawable.draw(canvas);
        }
    }

    @Override
    public TextFrame getModel()
    {
        return (TextFrame)this.controller.getWidget();
    }

    @Override
    public void setForegroundDrawable(Drawable foregroundDrawable)
    {
        this.foregroundDrawable = foregroundDrawable;
    }

    @Override
    public Drawable getForegroundDrawable()
    {
        return this.foregroundDrawable;
    }

    public void setScrollingEnabled(final boolean enabled)
    {
        // Both the view's own scrolling and nested scrolling are switched together.
        this.mScrollingEnabled = enabled;
        this.setNestedScrollingEnabled(enabled);
    }

    public String getCurrentTextScrollingOutputId()
    {
        return currentTextScrollingOutputId;
    }

    public void setCurrentTextScrollingOutputId(String currentTextScrollingOutputId)
    {
        this.currentTextScrollingOutputId = currentTextScrollingOutputId;
    }

    public float getCurrentContentOffsetRel()
    {
        return currentContentOffsetRel;
    }

    public void setCurrentContentOffsetRel(float currentContentOffsetRel)
    {
        this.currentContentOffsetRel = currentContentOffsetRel;
    }

    public void resetMeasurement()
    {
        // Drops cached layout and any running measure, and the zeroed last values make the next
        // onMeasure restart measuring.
        destroyCache();
        cancelMeasureTask();

        this.lastScaleFactor = 0;
        this.lastWidth = 0;
        this.lastHeight = 0;
    }
}
