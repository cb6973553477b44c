package org.lucasr.twowayview;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for twowayview's RecyclerView layout base (org.lucasr.twowayview:core, the RecyclerView based
 * TwoWayView 1.0 that no registry serves; the served 0.1.4 is the older AdapterView): the orientation a layout
 * manager lays its lanes out in. Only the members the app calls.
 */
public abstract class TwoWayLayoutManager extends RecyclerView.LayoutManager {

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    private final Orientation orientation;

    protected TwoWayLayoutManager(Orientation orientation) {
        this.orientation = orientation;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public boolean isVertical() {
        return orientation == Orientation.VERTICAL;
    }
}
