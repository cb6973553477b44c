package com.raltalor.purple.android.kiosk.purple.channel;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

/**
 * {@link ShapeDrawable.ShaderFactory} implementation that can be configured to provide
 * linear gradients with 2 colors (the start color at offset 0.0
 * and the end color at a configurable offset)
 */
public class GradientShaderFactory extends ShapeDrawable.ShaderFactory {

    private final int[] colors = new int[2];
    private final float[] offsets = new float[2];

    public GradientShaderFactory() {
        offsets[0] = 0;
    }

    @Override
    public Shader resize(int width, int height) {
        // Runs bottom to top: startColor at y=height, endColor reached at endOffset of the height.
        // For example, height 200 with endOffset 0.5 reaches endColor at y=100.
        return new LinearGradient( 0, height, 0, 0, colors, offsets, Shader.TileMode.MIRROR);
    }

    /**
     * Only shaders created by later resize calls pick up the new values.
     */
    public void setGradient(final int startColor, final int endColor,
            final float endOffset) {
        colors[0] = startColor;
        colors[1] = endColor;
        offsets[1] = endOffset;
    }
}
