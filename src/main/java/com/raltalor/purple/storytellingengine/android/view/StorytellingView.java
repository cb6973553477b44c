/*
 * Root ViewGroup of a StorytellingEngine that hosts a single child, a StageView or a
 * StageZoomablePagingScrollView. Measuring passes the parent's specs straight to the child and
 * takes the full spec sizes for itself. Layout places the child by a gravity that the engine's
 * config storage resolves for the current stage. Each size change tells the current stage
 * controller the newly visible area.
 */
package com.raltalor.purple.storytellingengine.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageView;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageZoomablePagingScrollView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The root view of any {@link StorytellingEngine} instance.
 */
public class StorytellingView extends ViewGroup {

    private static final Logger logger = LoggerFactory.getLogger(StorytellingView.class);

    /**
     * The {@link StorytellingEngine} that is represented by this view
     */
    private final StorytellingEngine storytellingEngine;

    /**
     * @param context           pointer to the context that will hold this view
     * @param storytellingEngine the {@link StorytellingEngine} that is represented by this view
     */
    public StorytellingView(Context context, StorytellingEngine storytellingEngine) {
        super(context);
        this.storytellingEngine = storytellingEngine;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The engine and its current stage may be null; then no notification is sent.
        if (storytellingEngine != null) {
            StageController stageController = this.storytellingEngine.getCurrentStage();
            if (stageController != null) {
                // The rectangle is in this view's own coordinates, covering all of it.
                stageController.onVisibilityChanged(new Rect(0, 0, w, h));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The child gets exactly the parent's specs; this view reports the spec sizes whatever
        // their modes.
        if (getChildCount() > 0) {
            View child = getChildAt(0); // always use the only direct child of this container

            child.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View child = getChildAt(0); // always use the only direct child of this container
            if (child.getVisibility() != View.GONE) {
                // Checked only while the child is not GONE; any other type fails during layout.
                if (!(child instanceof StageView) && !(child instanceof StageZoomablePagingScrollView)) {
                    throw new IllegalStateException("Only StageView or ZoomableRootStageContainerView are allowed as child views");
                }

                int tl = 0;
                int tt = 0;
                // Child positions are relative to this view, so only its width and height matter.
                int cw = r - l;
                int ch = b - t;

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                // Gravity is resolved again on every layout pass, so a stage change takes effect
                // on the next layout; the masks split it into vertical and horizontal parts.
                int gravity = storytellingEngine.getConfig().getStorage().resolveGravity(storytellingEngine.getCurrentStage());
                final int vgravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                final int hgravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

                switch (hgravity) {
                    case Gravity.CENTER_HORIZONTAL:
                        // tl is 0 here, so this is (cw - childWidth) / 2; cw 1080 and child 900
                        // give 90, and a wider child gets a negative offset.
                        tl = ((cw - tl) - childWidth) / 2 + tl;
                        break;
                    case Gravity.RIGHT:
                        tl = cw - childWidth;
                        break;
                    case Gravity.LEFT:
                    default:
                        tl = 0;
                }

                switch (vgravity) {
                    case Gravity.CENTER_VERTICAL:
                        // Same centring vertically: ch 1920 and child 1600 give 160.
                        tt = ((ch - tt) - childHeight) / 2 + tt;
                        break;
                    case Gravity.BOTTOM:
                        tt = ch - childHeight;
                        break;
                    case Gravity.TOP:
                    default:
                        tt = 0;
                }

                child.layout(tl, tt, tl + childWidth, tt + childHeight);
            }
        }
    }

    /*
     * Package protected methods
     */

    StorytellingEngine getStorytellingEngine() {
        // Package-private accessor for the engine this view was built with.
        return storytellingEngine;
    }
}
