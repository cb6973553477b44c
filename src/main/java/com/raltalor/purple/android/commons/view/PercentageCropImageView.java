package com.raltalor.purple.android.commons.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view that fills its bounds with its image like {@code centerCrop}, but crops around a chosen point: the
 * crop offsets give, as a share of the image's width and height (0 = left/top edge, 0.5 = centre, 1 = right/bottom
 * edge), the point of the image that stays in the middle of the view as far as the image reaches.
 */
public class PercentageCropImageView extends AppCompatImageView {

    private float cropXCenterOffsetPct = 0.5f;

    private float cropYCenterOffsetPct = 0.5f;

    public PercentageCropImageView(Context context) {
        this(context, null);
    }

    public PercentageCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentageCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public float getCropXCenterOffsetPct() {
        return cropXCenterOffsetPct;
    }

    public void setCropXCenterOffsetPct(float cropXCenterOffsetPct) {
        this.cropXCenterOffsetPct = Math.max(0f, Math.min(1f, cropXCenterOffsetPct));
        updateCropMatrix();
    }

    public float getCropYCenterOffsetPct() {
        return cropYCenterOffsetPct;
    }

    public void setCropYCenterOffsetPct(float cropYCenterOffsetPct) {
        this.cropYCenterOffsetPct = Math.max(0f, Math.min(1f, cropYCenterOffsetPct));
        updateCropMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateCropMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateCropMatrix();
    }

    private void updateCropMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        if (imageWidth <= 0 || imageHeight <= 0) {
            // no size of its own (a colour, a shape): it just fills the view
            imageWidth = viewWidth;
            imageHeight = viewHeight;
            drawable.setBounds(0, 0, viewWidth, viewHeight);
        }
        float scale = Math.max((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
        float scaledWidth = imageWidth * scale;
        float scaledHeight = imageHeight * scale;
        float dx = cropOffset(viewWidth, scaledWidth, cropXCenterOffsetPct);
        float dy = cropOffset(viewHeight, scaledHeight, cropYCenterOffsetPct);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /** The shift of the scaled image that puts its point at {@code pct} into the middle, kept within the image. */
    static float cropOffset(int viewSize, float scaledSize, float pct) {
        float offset = viewSize / 2f - scaledSize * pct;
        return Math.max(viewSize - scaledSize, Math.min(0f, offset));
    }
}
