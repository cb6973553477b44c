package com.raltalor.purple.storytellingengine.android.widget;

import android.view.ViewGroup;

/**
 * Layout parameters of a widget's view in its container: its size in document points (or
 * {@link #MATCH_PARENT}), its drawing order and its sort key. A {@link #scalable} view is sized by the page
 * scale.
 */
public class WidgetLayoutParams extends ViewGroup.LayoutParams {

    public final int order;

    public final int sortKey;

    public boolean scalable;

    public WidgetLayoutParams(final int width, final int height, final int order, final int sortKey) {
        super(width, height);
        this.order = order;
        this.sortKey = sortKey;
        this.scalable = width != MATCH_PARENT && height != MATCH_PARENT;
    }
}
