package com.raltalor.purple.storytellingengine.android.layout;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;

/**
 * A fit strategy of a page: how the root stage of a page document (its size in document points) is scaled and
 * placed in the view that shows it. The strategies are made by name in
 * {@code WidgetTree.createLayout(String)}: {@code magazine}, {@code fit_container}, {@code pdf}, {@code fit_inside}
 * and the default one.
 * <p/>
 * Sizes are passed as the stage model keeps them: the stage's width and height, then the width and height of one
 * page of it (for paging), then the size of the view it is shown in.
 */
public abstract class ContentStorage {

    /**
     * @return the scale of document points to view pixels for a stage of the given size in a view of the given size
     */
    public abstract float resolveScale(Context context, int width, int height, int pageWidth, int pageHeight,
            int parentWidth, int parentHeight);

    /**
     * @return the gravity of the stage in the view showing it
     */
    public int resolveGravity(final StageController stageController) {
        return Gravity.CENTER;
    }

    /**
     * @return the width of the root stage's container: the whole view unless the strategy sizes it
     */
    public int resolveWidth(final Context context, final int width, final int height, final int pageWidth,
            final int pageHeight) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * @return the height of the root stage's container: the whole view unless the strategy sizes it
     */
    public int resolveHeight(final Context context, final int width, final int height, final int pageWidth,
            final int pageHeight) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * @return the frame of the scaled stage in a container of the given size, placed by the strategy's gravity
     */
    public Rect calculateBounds(final Context context, final int width, final int height, final int pageWidth,
            final int pageHeight, final int containerWidth, final int containerHeight) {
        final float scale = resolveScale(context, width, height, pageWidth, pageHeight, containerWidth,
                containerHeight);
        final int scaledWidth = Math.round(width * scale);
        final int scaledHeight = Math.round(height * scale);
        final Rect container = new Rect(0, 0, containerWidth, containerHeight);
        final Rect bounds = new Rect();
        Gravity.apply(resolveGravity(null), scaledWidth, scaledHeight, container, bounds);
        return bounds;
    }

    /**
     * @return whether the root stage always scrolls, whatever its scrolling options say
     */
    public boolean isScrollingForced() {
        return false;
    }

    /**
     * @return whether widgets that grow beyond their size (long text) push the widgets below them down
     */
    public boolean isFlowLayout() {
        return false;
    }

    /**
     * @return whether the reader zooms the page (the stage is measured unscaled first)
     */
    public boolean isScalable() {
        return false;
    }

    protected static float fitInside(final int width, final int height, final int parentWidth, final int parentHeight) {
        if (width <= 0 || height <= 0 || parentWidth <= 0 || parentHeight <= 0) {
            return 1f;
        }
        return Math.min((float) parentWidth / width, (float) parentHeight / height);
    }

    protected static float fitWidth(final int width, final int parentWidth) {
        if (width <= 0 || parentWidth <= 0) {
            return 1f;
        }
        return (float) parentWidth / width;
    }
}
