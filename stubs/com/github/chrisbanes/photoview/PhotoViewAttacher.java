/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoViewAttacher (the PhotoView library, which no registry serves).
 * It fits the image into the view by the scale type (FIT_CENTER, CENTER_CROP, CENTER, FIT_XY), then applies the
 * reader's pinch zoom (between 1x and 3x of the fitted size, around the fingers' focus) and drag, keeping the
 * image inside the view when it is larger than the view, and centred when it is smaller.
 */
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoViewAttacher {

    private static final float MIN_SCALE = 1f;

    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;

    private final Matrix baseMatrix = new Matrix();

    private final Matrix suppMatrix = new Matrix();

    private final Matrix drawMatrix = new Matrix();

    private final ScaleGestureDetector scaleDetector;

    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    private float lastX;

    private float lastY;

    PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        this.scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType == ImageView.ScaleType.MATRIX) {
            throw new IllegalArgumentException("MATRIX is not supported by PhotoView");
        }
        this.scaleType = scaleType;
        update();
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * @return the zoom on top of the fitted image (1 when not zoomed)
     */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * @return the image's bounds in the view's coordinates, or null without an image
     */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    void update() {
        suppMatrix.reset();
        Drawable d = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            float sx = viewWidth / dw;
            float sy = viewHeight / dh;
            switch (scaleType) {
                case CENTER:
                    baseMatrix.postTranslate((viewWidth - dw) / 2f, (viewHeight - dh) / 2f);
                    break;
                case CENTER_CROP: {
                    float s = Math.max(sx, sy);
                    baseMatrix.postScale(s, s);
                    baseMatrix.postTranslate((viewWidth - dw * s) / 2f, (viewHeight - dh * s) / 2f);
                    break;
                }
                case FIT_XY:
                    baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, viewWidth, viewHeight),
                            Matrix.ScaleToFit.FILL);
                    break;
                case FIT_START:
                    baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, viewWidth, viewHeight),
                            Matrix.ScaleToFit.START);
                    break;
                case FIT_END:
                    baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, viewWidth, viewHeight),
                            Matrix.ScaleToFit.END);
                    break;
                default:
                    baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, viewWidth, viewHeight),
                            Matrix.ScaleToFit.CENTER);
                    break;
            }
        }
        applyMatrix();
    }

    boolean onTouch(MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    suppMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        float current = getScale();
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, current * factor));
        float applied = target / current;
        suppMatrix.postScale(applied, applied, focusX, focusY);
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            float viewWidth = imageView.getWidth();
            float viewHeight = imageView.getHeight();
            float dx = rect.width() <= viewWidth ? (viewWidth - rect.width()) / 2f - rect.left
                    : rect.left > 0 ? -rect.left : rect.right < viewWidth ? viewWidth - rect.right : 0;
            float dy = rect.height() <= viewHeight ? (viewHeight - rect.height()) / 2f - rect.top
                    : rect.top > 0 ? -rect.top : rect.bottom < viewHeight ? viewHeight - rect.bottom : 0;
            if (dx != 0 || dy != 0) {
                suppMatrix.postTranslate(dx, dy);
                drawMatrix.set(baseMatrix);
                drawMatrix.postConcat(suppMatrix);
            }
        }
        imageView.setImageMatrix(drawMatrix);
    }
}
