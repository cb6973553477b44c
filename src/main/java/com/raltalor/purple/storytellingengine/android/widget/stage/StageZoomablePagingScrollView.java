/*
 * Scroll container that hosts a single StageView and turns pinch zoom into a new page scale.
 * Gestures leave a scale transform on the content view. When a touch ends, that transform is
 * folded into the controller's custom scale and reset, so the stage is measured again at the new
 * size instead of being stretched. Layout places the child by a gravity resolved from the content
 * storage. Measurement sizes the container from the child and applies a pending initial scroll
 * once, and every scroll reports the container bounds to the controller.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raltalor.purple.storytellingengine.android.view.ZoomablePagingScrollView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StageZoomablePagingScrollView extends ZoomablePagingScrollView {

    private static final Logger logger = LoggerFactory.getLogger(StageZoomablePagingScrollView.class);

    /**
     * Pending jump targets in unscaled units; null means no jump. onMeasure applies each one once,
     * after scaling, and then clears it.
     */
    private Integer initialScrollX;

    private Integer initialScrollY;

    /**
     * This view's bounds in its parent, updated on each layout and passed to the controller on
     * every scroll.
     */
    private final Rect contentBounds = new Rect();

    public StageZoomablePagingScrollView(Context context) {
        this(context, null);
    }

    public StageZoomablePagingScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StageZoomablePagingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public float getMinScaleFactor() {
        // Both gesture limits are divided by the custom scale so their product stays within the
        // superclass limits. With a base maximum of 4 and a custom scale of 2, a pinch may reach
        // only 2.
        return super.getMinScaleFactor() / stageController.getCustomScale();
    }

    @Override
    public float getMaxScaleFactor() {
        return super.getMaxScaleFactor() / stageController.getCustomScale();
    }

    @Override
    protected void handleTouchEnd(MotionEvent ev) {
        super.handleTouchEnd(ev);
        startScrollCheck();
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // the scale is applied when the touch ends
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        contentBounds.set(left, top, right, bottom);
        final int count = getChildCount();
        int parentLeft = getPaddingLeft();
        int parentRight = right - left - getPaddingRight();
        int parentTop = getPaddingTop();
        int parentBottom = bottom - top - getPaddingBottom();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // Each child must carry FrameLayout layout params, or this cast fails.
                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                int childLeft;
                int childTop;
                int oldY = child.getTop();
                int oldX = child.getLeft();
                int gravity = engine.getConfig().getStorage().resolveGravity(stageController);
                final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                final int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                switch (horizontalGravity) {
                    case Gravity.CENTER_HORIZONTAL:
                        // Centering is clamped at 0 so a child wider than the view starts at the
                        // left edge and can be scrolled. In a 1000 pixel wide view, a 600 wide
                        // child lands at 200 and a 1400 wide one at 0 instead of -200.
                        childLeft = Math.max(0, (int) ((parentRight - parentLeft - width) / 2f + 0.5f) + parentLeft + lp.leftMargin - lp.rightMargin);
                        break;
                    case Gravity.RIGHT:
                        childLeft = parentRight - width - lp.rightMargin;
                        break;
                    case Gravity.LEFT:
                    default:
                        childLeft = parentLeft + lp.leftMargin;
                        break;
                }
                switch (verticalGravity) {
                    case Gravity.CENTER_VERTICAL:
                        childTop = Math.max(0, (int) ((parentBottom - parentTop - height) / 2f + 0.5f) + parentTop + lp.topMargin - lp.bottomMargin);
                        break;
                    case Gravity.BOTTOM:
                        childTop = parentBottom - height - lp.bottomMargin;
                        break;
                    case Gravity.TOP:
                    default:
                        childTop = parentTop + lp.topMargin;
                        break;
                }
                // compensate scrolling when a centered child moves back to the edge
                if (verticalGravity == Gravity.CENTER_VERTICAL) {
                    // Only the move from an offset position to the edge changes scrolling. A child
                    // whose top falls from 150 to 0 lowers scrollY by 150, so its position on
                    // screen stays the same.
                    if (oldY == 0 && childTop > 0) {
                        // do nothing
                    } else if (oldY > 0 && childTop == 0) {
                        setScrollY(getScrollY() - oldY);
                    }
                }
                if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
                    if (oldX == 0 && childLeft > 0) {
                        // do nothing
                    } else if (oldX > 0 && childLeft == 0) {
                        setScrollX(getScrollX() - oldX);
                    }
                }
                child.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthResult = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED);
        int heightResult = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED);

        int contentHeight = 0;
        int contentWidth = 0;

        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child.getVisibility() != GONE) {
                if (child instanceof StageView) {
                    // Both specs keep the parent's size but are UNSPECIFIED, letting the stage
                    // measure larger than the viewport so it can be scrolled. Any child after the
                    // first is not measured.
                    child.measure(widthResult, heightResult);
                    contentHeight = child.getMeasuredHeight();
                    contentWidth = child.getMeasuredWidth();
                } else {
                    throw new IllegalStateException("Only StageViews are allowed as child views");
                }
            }
        }
        // The controller scale divided by the custom scale; it converts fixed layout sizes and
        // initial scroll positions below.
        float scale = stageController.getScale() / stageController.getCustomScale();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int width = resolveMeasureSize(widthResult, scale, layoutParams.width, contentWidth);
        int height = resolveMeasureSize(heightResult, scale, layoutParams.height, contentHeight);
        setMeasuredDimension(width, height);
        if (initialScrollX != null) {
            // jump to position after widget was measured and scaled
            setScrollX((int) (initialScrollX * scale));
            initialScrollX = null;
        }
        if (initialScrollY != null) {
            setScrollY((int) (initialScrollY * scale));
            initialScrollY = null;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // setScrollX and setScrollY also go through scrollTo, so layout compensation and initial
        // jumps notify the controller as well.
        stageController.onVisibilityChanged(contentBounds);
    }

    public void setInitialScrollX(Integer initialScrollX) {
        this.initialScrollX = initialScrollX;
    }

    public Integer getInitialScrollX() {
        return initialScrollX;
    }

    public void setInitialScrollY(Integer initialScrollY) {
        this.initialScrollY = initialScrollY;
    }

    public Integer getInitialScrollY() {
        return initialScrollY;
    }

    private void startScrollCheck() {
        View contentView = getContentView();
        float scale = contentView.getScaleX();
        // Only the horizontal scale is checked, and a gesture that ends at exactly 1 leaves
        // everything untouched.
        if (scale != 1F) {
            markScaleOnLayout();
            // The pinch factor multiplies the existing custom scale; for example, 1.5 after a
            // pinch to 2 becomes 3.
            applyScaleToPageSize(stageController.getCustomScale() * scale);
        }
    }

    protected void applyScaleToPageSize(float scale) {
        stageController.setCustomScale(scale);
        // reset zoom transformation
        View contentView = getContentView();
        // Without this reset the content would show both the new scale and the old transform;
        // requestLayout then measures again at the new scale.
        contentView.setScaleX(1F);
        contentView.setScaleY(1F);
        contentView.requestLayout();
    }

    /**
     * MATCH_PARENT takes the spec size, WRAP_CONTENT takes the content size capped by it, and a
     * fixed size is scaled, so 300 at scale 2 gives 600. The same method serves both axes.
     */
    private int resolveMeasureSize(int widthResult, float scale, int layoutSize, int contentSize) {
        if (layoutSize == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.getSize(widthResult);
        } else if (layoutSize == LayoutParams.WRAP_CONTENT) {
            return Math.min(contentSize, MeasureSpec.getSize(widthResult));
        } else {
            return (int) ((float) layoutSize * scale);
        }
    }
}
