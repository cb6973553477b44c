/*
 * Maps animation names and repeat types from content to shared interpolator instances and repeat
 * counts. The four interpolators are cubic Bezier curves from (0,0) to (1,1), built once as
 * constants, whose control points match the CSS timing functions of the same names.
 */
package com.raltalor.purple.storytellingengine.android.util;

import android.animation.ObjectAnimator;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

/**
 * Provides some predefined {@link Interpolator}
 */
public final class Interpolators {

    /**
     * Both control points lie on the diagonal, so this curve is a straight line.
     */
    public static final Interpolator LINEAR_INTERPOLATOR = PathInterpolatorCompat.create(0.0f, 0.0f, 1.0f, 1.0f);
    public static final Interpolator EASE_IN_INTERPOLATOR = PathInterpolatorCompat.create(0.42f, 0.0f, 1.0f, 1.0f);
    public static final Interpolator EASE_OUT_INTERPOLATOR = PathInterpolatorCompat.create(0.0f, 0.0f, 0.58f, 1.0f);
    public static final Interpolator EASE_IN_OUT_INTERPOLATOR = PathInterpolatorCompat.create(0.42f, 0.0f, 0.58f, 1.0f);

    private Interpolators() {
    }

    /**
     * Get the corresponding {@link Interpolator}.
     *
     * @param interpolatorName name of the interpolator
     * @return Interpolator
     */
    public static Interpolator interpolatorFor(String interpolatorName) {
        // Null and unknown names fall back to linear, so callers always get a usable interpolator.
        Interpolator interpolator = LINEAR_INTERPOLATOR;

        if ("linear".equals(interpolatorName)) {
            interpolator = LINEAR_INTERPOLATOR;
        } else if ("ease-in".equals(interpolatorName)) {
            interpolator = EASE_IN_INTERPOLATOR;
        } else if ("ease-out".equals(interpolatorName)) {
            interpolator = EASE_OUT_INTERPOLATOR;
        } else if ("ease-in-out".equals(interpolatorName)) {
            interpolator = EASE_IN_OUT_INTERPOLATOR;
        }
        return interpolator;
    }

    public static int repeatCountFor(String repeatType) {
        // 0 means the animation plays once. "endless" maps to ObjectAnimator.INFINITE and
        // "pingpong" to two repeats, while null or any other value keeps 0.
        int repeatCount = 0;

        if ("endless".equals(repeatType)) {
            repeatCount = ObjectAnimator.INFINITE;
        } else if ("pingpong".equals(repeatType)) {
            repeatCount = 2;
        }
        return repeatCount;
    }
}
