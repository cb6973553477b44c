package com.raltalor.purple.android.app.purple.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An image of the side menu's header or footer ({@code item_appmenu_image}): the image fitted into the height and
 * padding its navigation item gives.
 */
public class AppMenuImageView extends FrameLayout {

    private final ImageView imageView;

    public AppMenuImageView(Context context) {
        this(context, null);
    }

    public AppMenuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Clears the image before the row shows another item. */
    public void reset() {
        imageView.setImageDrawable(null);
    }

    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public Drawable getImage() {
        return imageView.getDrawable();
    }

    /** The image's height in pixels (with the padding inside it). */
    public void setImageHeight(int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = height;
        imageView.setLayoutParams(params);
    }

    public void setImagePadding(int left, int top, int right, int bottom) {
        imageView.setPadding(left, top, right, bottom);
    }
}
