/*
 * Draws an offset shadow for a content area in one of two modes. REAL uses a tinted, blurred copy
 * of a content drawable's alpha; FAKE uses a blurred or plain rounded rectangle. Bitmaps are built
 * on a shared handler thread: requestShadow and clearShadow post to generatorHandler, which fills
 * or empties shadowBitmap, and results go back to the main thread through uiHandler for
 * invalidation and a 0-to-255 fade-in. So shadowBitmap is written on the generator thread and read
 * by draw on the main thread. Generation starts only after the drawable is made visible with
 * shadows enabled, and later bounds or content changes queue a new one.
 */
package com.raltalor.purple.storytellingengine.android.graphics;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.util.Property;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingEngineManager;
import com.raltalor.purple.storytellingengine.android.util.ColorParser;
import com.raltalor.purple.storytellingengine.android.util.DensityUtils;
import com.raltalor.purple.storytellingengine.android.widget.style.TextStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShadowDrawable extends Drawable implements Handler.Callback {

    public enum ShadowMode {
        REAL,
        FAKE
    }

    /**
     * Generate and clear messages are sent only to generatorHandler; invalidate and fade-in
     * messages only to uiHandler.
     */
    private static final int WHAT_INVALIDATE = 1;
    private static final int WHAT_GENERATE_SHADOW = 2;
    private static final int WHAT_CLEAR_SHADOW = 3;
    private static final int WHAT_FADE_IN = 4;
    private static final Logger logger = LoggerFactory.getLogger(ShadowDrawable.class);

    private final Context context;
    private final Paint fillPaint;
    private final Paint bitmapPaint;
    @SuppressWarnings("unused")
    private final Paint strokePaint;
    private final Rect tmpBounds = new Rect();
    private final RectF shadowRect = new RectF();
    private final TextStyle settings;
    private final float offsetX;
    private final float offsetY;
    /**
     * Blur radius in pixels at scale 1. A value of 0 or less makes FAKE mode paint the rounded
     * rectangle directly.
     */
    private final float blurRadius;
    private final int cornerRadius;
    private final Handler generatorHandler;
    private final Handler uiHandler;
    /**
     * When both this and hasNoColor are set, draw returns without painting anything.
     */
    private final boolean isTransparent;
    private final boolean hasNoColor;
    private float scale = 1f;
    private int alpha;
    /**
     * The latest generated shadow. It is null until the first generation finishes and again after
     * a clear, and whether it is null decides if the next result fades in.
     */
    private Bitmap shadowBitmap;
    private Drawable contentDrawable;
    private ShadowMode mode = ShadowMode.FAKE;
    private ObjectAnimator alphaAnimator;

    private ShadowDrawable(StorytellingEngine storytellingEngine, TextStyle settings) {
        this.context = storytellingEngine.getEngineManager().getContext();
        this.settings = settings;
        this.offsetX = this.settings.getMarginTop();
        this.offsetY = this.settings.getMarginRight();
        this.blurRadius = DensityUtils.toPixels(this.context, this.settings.getMarginLeft());
        this.cornerRadius = this.settings.getLineHeight();
        this.isTransparent = this.settings.getFontSize() == 0;
        this.hasNoColor = TextUtils.isEmpty(this.settings.getFontName());
        this.fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        String fillColor = settings.getAlignment();
        // Style fractions map to 0 to 255; for example, 0.4 gives 102. With no fill color string,
        // the paint keeps its default black but still gets this alpha.
        int alpha = (int) (this.settings.getMarginBottom() * 255);
        if (!TextUtils.isEmpty(fillColor)) {
            fillPaint.setColor(ColorUtils.setAlphaComponent(ColorParser.parse(fillColor), alpha));
        }
        fillPaint.setAlpha(alpha);
        this.bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);
        this.strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeWidth(2);
        HandlerThread generationThread = storytellingEngine.getWidgetRegistry().getHandlerThread("ShadowGenerationThread");
        this.generatorHandler = new Handler(generationThread.getLooper(), this);
        this.uiHandler = new Handler(Looper.getMainLooper(), this);
        // Blurred shadows start at alpha 0 so the fade-in after the first bitmap begins from
        // nothing.
        if (blurRadius > 0) {
            applyAlpha(0);
        }
        // Drawables start visible, so this counts as a change and goes through clearShadow.
        // Nothing is generated until setVisible(true).
        setVisible(false, false);
    }

    /**
     * Both handlers share this callback, so each case runs on the thread of the handler its
     * message was sent to.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case WHAT_INVALIDATE:
                invalidateSelf();
                return true;
            case WHAT_GENERATE_SHADOW:
                generateShadow();
                return true;
            case WHAT_CLEAR_SHADOW:
                shadowBitmap = null;
                return true;
            case WHAT_FADE_IN:
                startFadeInAnimation();
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns null when the style is not bold, so callers must be ready for no shadow.
     */
    public static ShadowDrawable create(StorytellingEngine storytellingEngine, TextStyle settings) {
        if (settings.isBold()) {
            return new ShadowDrawable(storytellingEngine, settings);
        }
        return null;
    }

    /**
     * Regenerates only when a different instance is set; passing the same drawable again is
     * ignored.
     */
    public void setContentDrawable(@Nullable Drawable shadowDrawable) {
        if (this.contentDrawable != shadowDrawable) {
            this.contentDrawable = shadowDrawable;
            requestShadow();
        }
    }

    /**
     * Queues no new shadow by itself. The old bitmap stays until bounds, content or visibility
     * change.
     */
    public void setMode(@NonNull ShadowMode mode) {
        this.mode = mode;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (isTransparent && hasNoColor) {
            return;
        }
        float offsetX = this.offsetX * scale;
        float offsetY = this.offsetY * scale;
        copyBoundsInto(shadowRect);
        shadowRect.offset(offsetX, offsetY);
        if (mode == ShadowMode.REAL) {
            if (shadowBitmap != null) {
                float width = shadowRect.width();
                float height = shadowRect.height();
                float bitmapWidth = shadowBitmap.getWidth();
                float bitmapHeight = shadowBitmap.getHeight();
                // Centers the bitmap, which blur can make larger than the bounds, around the
                // offset. For example, 100-wide bounds with a 120-wide bitmap and offsetX 4 place
                // it at x = -6.
                canvas.drawBitmap(shadowBitmap, offsetX + (-(bitmapWidth - width) / 2), offsetY + (-(bitmapHeight - height) / 2), bitmapPaint);
            }
        } else if (mode == ShadowMode.FAKE) {
            if (blurRadius > 0) {
                if (shadowBitmap != null) {
                    float blurRadius = this.blurRadius * scale;
                    // Grows the destination by three blur radii per side, the same margin
                    // createPaddedBitmap adds, so the downscaled bitmap is stretched back over the
                    // bounds plus padding. Blur 4 at scale 1 grows each side by 12.
                    blurRadius *= 3;
                    shadowRect.inset(-blurRadius, -blurRadius);
                    canvas.drawBitmap(shadowBitmap, null, shadowRect, bitmapPaint);
                }
            } else {
                float cornerRadius = this.cornerRadius * scale;
                // Without blur no bitmap is generated, and the rounded rectangle is painted
                // directly on every draw.
                canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, fillPaint);
            }
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        applyAlpha(alpha);
    }

    /**
     * Only fillPaint gets the filter. Existing bitmaps are drawn through bitmapPaint without it;
     * bitmaps generated later carry it because they are painted with fillPaint.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        fillPaint.setColorFilter(cf);
    }

    /**
     * Every bounds change queues a regeneration, and requestShadow collapses repeated calls into
     * one pending message.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        requestShadow();
    }

    /**
     * Only posts an invalidate to the main thread without regenerating, so a FAKE bitmap is
     * stretched to the new size until the next generation.
     */
    public void setScale(float scale) {
        this.scale = scale;
        uiHandler.sendEmptyMessage(WHAT_INVALIDATE);
    }

    /**
     * Only an actual visibility change queues work: showing requests a shadow, and hiding releases
     * the bitmap on the generator thread.
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (changed) {
            if (visible) {
                requestShadow();
            } else {
                clearShadow();
            }
        }
        return changed;
    }

    /**
     * A queued clear is left in place, so a shadow hidden before this call is still released.
     */
    public void cancelPendingUpdates() {
        uiHandler.removeMessages(WHAT_FADE_IN);
        uiHandler.removeMessages(WHAT_INVALIDATE);
        generatorHandler.removeMessages(WHAT_GENERATE_SHADOW);
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
    }

    /**
     * Stores the value read by AlphaProperty and applies it to the paint draw uses: bitmapPaint
     * when blurred, otherwise fillPaint.
     */
    private void applyAlpha(int alpha) {
        this.alpha = alpha;
        if (blurRadius > 0) {
            bitmapPaint.setAlpha(alpha);
        } else {
            int fillAlphaColor = (int) (settings.getMarginBottom() * 255);
            float opacity = alpha / 255f;
            // Scales the style alpha by the requested alpha. With marginBottom 0.5 the base is
            // 127, and alpha 128 gives 127 times about 0.502, truncated to 63.
            fillAlphaColor *= opacity;
            fillPaint.setAlpha(fillAlphaColor);
        }
        invalidateSelf();
    }

    /**
     * Reuses tmpBounds so draw allocates no Rect.
     */
    private void copyBoundsInto(RectF dst) {
        copyBounds(tmpBounds);
        dst.set(tmpBounds);
    }

    private void requestShadow() {
        if (this.isVisible() && isShadowEnabled() && generatorHandler != null) {
            // Removing the queued request first keeps at most one generation pending, so a burst
            // of bounds changes produces a single bitmap.
            generatorHandler.removeMessages(WHAT_GENERATE_SHADOW);
            generatorHandler.sendEmptyMessage(WHAT_GENERATE_SHADOW);
        }
    }

    /**
     * Applies requestShadow's checks except visibility, and drops a queued generation so it cannot
     * refill the bitmap after the clear.
     */
    private void clearShadow() {
        if (isShadowEnabled() && generatorHandler != null) {
            generatorHandler.removeMessages(WHAT_GENERATE_SHADOW);
            generatorHandler.sendEmptyMessage(WHAT_CLEAR_SHADOW);
        }
    }

    /**
     * Runs on the generator thread using the bounds, scale and mode current at that moment. Only a
     * non-null result replaces shadowBitmap.
     */
    private void generateShadow() {
        logger.debug("generateShadow -> start for {}", this);
        long startTime = System.currentTimeMillis();
        Bitmap bitmap = null;
        if (mode == ShadowMode.REAL) {
            if (contentDrawable != null) {
                Rect bounds = getBounds();
                int boundsWidth = bounds.width();
                int boundsHeight = bounds.height();
                // Caps the longer side at 1024 or the device texture limit, whichever is smaller.
                // For example, 2048x1000 bounds with a limit of 1024 give scale 0.5 and a 1024x500
                // bitmap.
                int maxLimitSize = Math.min(1024, StorytellingEngineManager.getMaxTextureSize());
                float scale;
                if (boundsWidth <= boundsHeight) {
                    scale = Math.min(1, maxLimitSize / (float) boundsHeight);
                } else {
                    scale = Math.min(1, maxLimitSize / (float) boundsWidth);
                }
                Bitmap alphaBitmap = createBitmap((int) (boundsWidth * scale), (int) (boundsHeight * scale));
                Canvas alphaBitmapCanvas = new Canvas(alphaBitmap);
                Drawable alphaDrawable = this.contentDrawable.mutate();
                alphaDrawable.setBounds(bounds);
                alphaDrawable.draw(alphaBitmapCanvas);
                Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
                mask.setDither(true);
                if (blurRadius > 0) {
                    float blurRadius = this.blurRadius;
                    mask.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                }
                // With a blur mask filter, extractAlpha can return an alpha-only bitmap larger
                // than the source. The offsets written into the array are discarded, and draw
                // recenters the bitmap instead.
                Bitmap alphaMaskBitmap = alphaBitmap.extractAlpha(mask, new int[]{0, 0});
                bitmap = createBitmap(alphaMaskBitmap.getWidth(), alphaMaskBitmap.getHeight());
                Canvas bitmapCanvas = new Canvas(bitmap);
                bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                // Painting the alpha mask with fillPaint tints it with the fill color and alpha.
                bitmapCanvas.drawBitmap(alphaMaskBitmap, 0f, 0f, fillPaint);
            }
        } else {
            if (isShadowEnabled()) {
                // The shape gets three blur radii of transparent margin on each side, so the blur
                // is not clipped at the edges.
                Bitmap paddedBitmap = createPaddedBitmap();
                drawShapeInto(paddedBitmap);
                // shrink so that a fixed blur radius of 5 matches the requested blur
                float blurRadiusInPx = blurRadius * this.scale;
                // Example: blur 10 px at scale 1 gives 0.5, so a 260x160 padded bitmap becomes
                // 130x80. Radius 5 on that bitmap then acts like radius 10 once draw stretches it
                // back.
                float downScaleFactor = 5 / blurRadiusInPx;
                bitmap = scaleBitmap(paddedBitmap, downScaleFactor);
                int scaledBitmapHeight = bitmap.getHeight();
                int scaledBitmapWidth = bitmap.getWidth();
                // A second cap keeps the bitmap within 1024 or the texture limit. Math.min(1,
                // scale) ensures it is never enlarged.
                int maxLimitSize = Math.min(1024, StorytellingEngineManager.getMaxTextureSize());
                float scale;
                if (scaledBitmapWidth <= scaledBitmapHeight) {
                    scale = Math.min(1, maxLimitSize / (float) scaledBitmapHeight);
                } else {
                    scale = Math.min(1, maxLimitSize / (float) scaledBitmapWidth);
                }
                // scale down bitmaps that are too large
                bitmap = scaleBitmap(bitmap, Math.min(1, scale));
                // The framework intrinsic blur is used from API 17; older devices use the support
                // library.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    bitmap = blurWithRenderScript(bitmap, 5);
                } else {
                    bitmap = blurWithSupportRenderScript(bitmap, 5);
                }
            }
        }
        if (bitmap != null) {
            // Only the first bitmap after creation or a clear fades in; later regenerations swap
            // in silently.
            boolean shouldFadeIn = this.shadowBitmap == null;
            this.shadowBitmap = bitmap;
            if (shouldFadeIn) {
                startFadeIn();
            }
            uiHandler.sendEmptyMessage(WHAT_INVALIDATE);
        }
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        logger.debug("generateShadow duration: {} ms", duration);
    }

    private Bitmap createBitmap(int width, int height) {
        logger.debug("createBitmap[width={}, height={}]", width, height);
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Requires the bold flag and a positive left margin, the value the blur radius is derived
     * from.
     */
    private boolean isShadowEnabled() {
        return settings.isBold() && settings.getMarginLeft() > 0;
    }

    private Bitmap createPaddedBitmap() {
        // With 200x100 bounds, blur 4 and scale 1, the margin is 12, so the bitmap is 224x124 with
        // its origin at 0,0.
        float offsetDelta = (blurRadius * scale) * 3;
        RectF rectF = new RectF();
        copyBoundsInto(rectF);
        rectF.right += offsetDelta * 2;
        rectF.bottom += offsetDelta * 2;
        rectF.offsetTo(0, 0);
        return createBitmap((int) rectF.width(), (int) rectF.height());
    }

    private void drawShapeInto(Bitmap bitmap) {
        float offsetDelta = (blurRadius * scale) * 3;
        Canvas canvas = new Canvas(bitmap);
        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Insetting by the same margin leaves a shape the size of the bounds, centered in the
        // padded bitmap.
        rectF.inset(offsetDelta, offsetDelta);
        float cornerRadius = this.cornerRadius * scale;
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, fillPaint);
    }

    /**
     * The whole source is resampled with filtering, so the result is the source size times scale.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int scaledBitmapHeight = bitmap.getHeight();
        int scaledBitmapWidth = bitmap.getWidth();
        Matrix downScaleMatrix = new Matrix();
        downScaleMatrix.setScale(scale, scale);
        return Bitmap.createBitmap(
                bitmap,
                0, 0, scaledBitmapWidth, scaledBitmapHeight,
                downScaleMatrix,
                true);
    }

    /**
     * Blurs into a new bitmap and returns it. If RenderScript throws RSRuntimeException, the input
     * is returned unblurred.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap blurWithRenderScript(Bitmap bitmap, float blurRadius) {
        Bitmap outputBitmap = bitmap;
        RenderScript rs = null;
        ScriptIntrinsicBlur blur = null;
        Allocation input = null;
        Allocation output = null;
        try {
            rs = RenderScript.create(context);
            blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            input = Allocation.createFromBitmap(rs, bitmap);
            blur.setRadius(blurRadius);
            blur.setInput(input);
            outputBitmap = createBitmap(bitmap.getWidth(), bitmap.getHeight());
            output = Allocation.createFromBitmap(rs, outputBitmap);
            blur.forEach(output);
            output.copyTo(outputBitmap);
            rs.finish();
        } catch (RSRuntimeException rse) {
            logger.warn("Error during renderscript blur: {}", rse.getMessage());
            outputBitmap = bitmap;
        } finally {
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (blur != null) {
                blur.destroy();
            }
            if (rs != null) {
                rs.destroy();
            }
        }
        return outputBitmap;
    }

    // fallback to support library render script
    private Bitmap blurWithSupportRenderScript(Bitmap bitmap, float blurRadius) {
        // Same steps as blurWithRenderScript using the support library classes, including
        // returning the input when the blur fails.
        Bitmap outputBitmap = bitmap;
        android.support.v8.renderscript.RenderScript rs = null;
        android.support.v8.renderscript.ScriptIntrinsicBlur blur = null;
        android.support.v8.renderscript.Allocation input = null;
        android.support.v8.renderscript.Allocation output = null;
        try {
            rs = android.support.v8.renderscript.RenderScript.create(context);
            blur = android.support.v8.renderscript.ScriptIntrinsicBlur.create(rs, android.support.v8.renderscript.Element.U8_4(rs));
            input = android.support.v8.renderscript.Allocation.createFromBitmap(rs, bitmap);
            blur.setRadius(blurRadius);
            blur.setInput(input);
            outputBitmap = createBitmap(bitmap.getWidth(), bitmap.getHeight());
            output = android.support.v8.renderscript.Allocation.createFromBitmap(rs, outputBitmap);
            blur.forEach(output);
            output.copyTo(outputBitmap);
            rs.finish();
        } catch (android.support.v8.renderscript.RSRuntimeException rse) {
            logger.warn("Error during support renderscript blur: {}", rse.getMessage());
            outputBitmap = bitmap;
        } finally {
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (blur != null) {
                blur.destroy();
            }
            if (rs != null) {
                rs.destroy();
            }
        }
        return outputBitmap;
    }

    /**
     * Posted to the main thread so the animator is created and started there rather than on the
     * generator thread.
     */
    private void startFadeIn() {
        uiHandler.sendEmptyMessage(WHAT_FADE_IN);
    }

    /**
     * Animates from 0 to 255 through AlphaProperty with the default duration; each step goes
     * through applyAlpha, which invalidates.
     */
    private void startFadeInAnimation() {
        alphaAnimator = ObjectAnimator.ofInt(this, new AlphaProperty(),
                0, 255);
        alphaAnimator.start();
    }

    /**
     * Lets ObjectAnimator read the alpha field and write it through applyAlpha.
     */
    private static class AlphaProperty extends Property<ShadowDrawable, Integer> {

        AlphaProperty() {
            super(Integer.class, "AlphaProperty");
        }

        public Integer getAlpha(ShadowDrawable drawable) {
            return drawable.alpha;
        }

        public void setAlpha(ShadowDrawable drawable, Integer value) {
            drawable.applyAlpha(value);
        }

        @Override
        public Integer get(ShadowDrawable object) {
            return getAlpha(object);
        }

        @Override
        public void set(ShadowDrawable object, Integer value) {
            setAlpha(object, value);
        }
    }
}
