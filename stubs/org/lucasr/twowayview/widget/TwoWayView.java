package org.lucasr.twowayview.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Stand-in for twowayview's {@code TwoWayView} (org.lucasr.twowayview:layouts, the RecyclerView based TwoWayView
 * 1.0 that no registry serves): a {@link RecyclerView} that layouts inflate by this name and that takes the
 * lane layout managers of this package, such as {@link StaggeredGridLayoutManager}.
 */
public class TwoWayView extends RecyclerView {

    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
