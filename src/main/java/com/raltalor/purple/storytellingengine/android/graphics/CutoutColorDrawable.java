/*
 * Paints the drawable's color over its bounds. When the corner radius is positive and both bounds
 * sides fit the engine's maximum texture size, it first renders that color into a reused offscreen
 * ARGB bitmap, erases it through a cached alpha mask and then copies the result onto the target
 * canvas. The mask is opaque except for a rounded rectangle inset by half the scaled padding. Both
 * bitmaps depend on the bounds size and the scale, and setScale drops them so the next draw
 * rebuilds them.
 */
package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingEngineManager;
import com.raltalor.purple.storytellingengine.android.util.ColorParser;
import com.raltalor.purple.storytellingengine.android.widget.style.TextStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draws a color with the size of its bounds and cuts out a rounded rectangle with a defined padding and corner radius
 */
public class CutoutColorDrawable extends ColorDrawable {

    private static final Logger logger = LoggerFactory.getLogger(CutoutColorDrawable.class);

    /**
     * Shared by every instance. The CLEAR mode set in the static block makes drawing the mask
     * erase buffer pixels wherever the mask has coverage, instead of painting over them.
     */
    private static final Paint cutoutPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    private static final Paint bufferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int padding;

    private int cornerRadius;

    private Bitmap maskBitmap;

    private Bitmap cachedBitmap;

    private Canvas bufferCanvas;

    private float scale = 1f;

    static {
        cutoutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Line height becomes the corner radius and font size becomes the padding. A non-empty font
     * name is parsed as the color; otherwise the color stays 0, which is fully transparent.
     */
    public static CutoutColorDrawable create(StorytellingEngine storytellingEngine, TextStyle settings) {
        int cornerRadius = settings.getLineHeight();
        int padding = settings.getFontSize();
        int color = 0x0;
        String fontName = settings.getFontName();
        if (!TextUtils.isEmpty(fontName)) {
            color = ColorParser.parse(fontName);
        }
        return new CutoutColorDrawable(color, cornerRadius, padding);
    }

    private CutoutColorDrawable(int color, int cornerRadius, int padding) {
        super(color);
        this.cornerRadius = cornerRadius;
        this.padding = padding;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // If the bounds exceed the maximum texture size, or the corner radius is 0 or less, the
        // buffer is skipped and the plain color is drawn directly with no cutout.
        int maxLimitSize = StorytellingEngineManager.getMaxTextureSize();
        Rect bounds = getBounds();
        int boundsWidth = bounds.width();
        int boundsHeight = bounds.height();
        boolean insideMaxSize = boundsWidth <= maxLimitSize && boundsHeight <= maxLimitSize;
        if (cornerRadius > 0 && insideMaxSize) {
            // The buffer is reallocated only when the bounds size changes, for example from
            // 300x200 to 300x240. At the same size the bitmap and its canvas are kept.
            if (cachedBitmap == null || cachedBitmap.getWidth() != boundsWidth || cachedBitmap.getHeight() != boundsHeight) {
                cachedBitmap = Bitmap.createBitmap(boundsWidth, boundsHeight, Bitmap.Config.ARGB_8888);
                bufferCanvas = new Canvas(cachedBitmap);
            }
            super.draw(bufferCanvas);
            if (maskBitmap == null || maskBitmap.getWidth() != boundsWidth || maskBitmap.getHeight() != boundsHeight) {
                maskBitmap = createMaskBitmap(boundsWidth, boundsHeight);
            }
            bufferCanvas.drawBitmap(maskBitmap, 0, 0, cutoutPaint);
            canvas.drawBitmap(cachedBitmap, 0, 0, bufferPaint);
        } else {
            super.draw(canvas);
        }
    }

    private Bitmap createMaskBitmap(int boundsWidth, int boundsHeight) {
        Bitmap maskBitmap = Bitmap.createBitmap(boundsWidth, boundsHeight, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(maskBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(0, 0, boundsWidth, boundsHeight, paint);
        // hollow out
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Example: padding 16 at scale 1.5 gives 12, so 200x100 bounds keep the rectangle (12, 12,
        // 188, 88), with a corner radius of this.cornerRadius times 1.5.
        float halfLineWidth = padding * scale / 2;
        float left = 0 + halfLineWidth;
        float top = 0 + halfLineWidth;
        float right = boundsWidth - halfLineWidth;
        float bottom = boundsHeight - halfLineWidth;
        RectF rectF = new RectF(left, top, right, bottom);
        float cornerRadius = this.cornerRadius * scale;
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        return maskBitmap;
    }

    private void clearCachedBitmap() {
        cachedBitmap = null;
    }

    private void clearMaskBitmap() {
        maskBitmap = null;
    }

    public void setScale(float scale) {
        // Changes of 0.01 or less are ignored, so going from 1.0 to 1.005 neither rebuilds the
        // bitmaps nor invalidates.
        if (Math.abs(this.scale - scale) > 0.01f) {
            this.scale = scale;
            clearMaskBitmap();
            clearCachedBitmap();
            invalidateSelf();
        }
    }
}
