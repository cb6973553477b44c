/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView (the PhotoView library, which no registry serves): an
 * ImageView the reader zooms with two fingers and moves with one. The zoom lives in the view's PhotoViewAttacher,
 * which ImageFullscreenFragment reaches through getAttacher() to set how the image is fitted.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        attacher = new PhotoViewAttacher(this);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        attacher.update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return attacher.onTouch(event) || super.onTouchEvent(event);
    }
}
