package com.raltalor.purple.storytellingengine.android.widget.animation.property;

/**
 * An animated property whose values (in page document points) are multiplied by a factor before they reach the
 * view: the scale the page is shown at.
 */
public interface ProgressTarget {

    void setProgress(float progress);
}
