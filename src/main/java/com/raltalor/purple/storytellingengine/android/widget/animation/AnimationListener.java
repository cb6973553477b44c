package com.raltalor.purple.storytellingengine.android.widget.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener that remembers whether the animation was cancelled, so that {@code onAnimationEnd} (which
 * follows a cancel) can tell an end from a cancel.
 */
public class AnimationListener extends AnimatorListenerAdapter {

    private boolean cancelled;

    @Override
    public void onAnimationStart(final Animator animation) {
        cancelled = false;
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
