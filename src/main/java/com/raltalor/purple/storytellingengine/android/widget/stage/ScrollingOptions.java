/*
 * Immutable value describing how a stage may scroll: an axis choice plus paging and per-axis hide
 * flags. parseQuery builds one from a pipe-separated token string. equals and hashCode compare all
 * four fields, so parsed and constructed options can be compared.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage;

import java.util.Arrays;
import java.util.List;

public class ScrollingOptions {
    private final ScrollingDirection direction;

    private final boolean pagingEnabled;

    private final boolean hideX;

    private final boolean hideY;

    public static ScrollingOptions parseQuery(String scrolling) {
        // The input must not be null. Tokens are matched exactly and case-sensitively. An empty
        // string yields one empty token, so it parses to NONE with every flag false.
        List<String> parts = Arrays.asList(scrolling.split("\\|"));

        String xString = ScrollingDirection.X.getValue();
        String yString = ScrollingDirection.Y.getValue();
        // Only the X and Y values are looked up as tokens. "x|y" gives X_Y, and "y|pagingEnabled"
        // gives Y with paging on. A lone "xy" or "none" token matches neither, so it gives NONE.
        ScrollingDirection direction = parts.contains(xString) && parts.contains(yString) ? ScrollingDirection.X_Y
                : parts.contains(xString) && !parts.contains(yString) ? ScrollingDirection.X :
                !parts.contains(xString) && parts.contains(yString) ? ScrollingDirection.Y : ScrollingDirection.NONE;
        boolean pagingEnabled = parts.contains("pagingEnabled");
        boolean hideX = parts.contains("hideX");
        boolean hideY = parts.contains("hideY");

        return new ScrollingOptions(direction, pagingEnabled, hideX, hideY);
    }

    public ScrollingOptions(ScrollingDirection direction, boolean pagingEnabled, boolean hideX, boolean hideY) {
        this.direction = direction;
        this.pagingEnabled = pagingEnabled;
        this.hideX = hideX;
        this.hideY = hideY;
    }

    public ScrollingDirection getDirection() {
        return direction;
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    public boolean isHideY() {
        return hideY;
    }

    public boolean isHideX() {
        return hideX;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ScrollingOptions options = (ScrollingOptions) o;

        if (pagingEnabled != options.pagingEnabled) {
            return false;
        }
        if (hideX != options.hideX) {
            return false;
        }
        if (hideY != options.hideY) {
            return false;
        }
        return direction == options.direction;

    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, so equal options always share a
        // hash; a null direction contributes 0.
        int result = direction != null ? direction.hashCode() : 0;
        result = 31 * result + (pagingEnabled ? 1 : 0);
        result = 31 * result + (hideX ? 1 : 0);
        result = 31 * result + (hideY ? 1 : 0);
        return result;
    }

    public enum ScrollingDirection {
        X("x"), Y("y"), X_Y("xy"), NONE("none");

        private final String value;

        ScrollingDirection(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
