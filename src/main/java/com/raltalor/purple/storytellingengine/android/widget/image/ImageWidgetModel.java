package com.raltalor.purple.storytellingengine.android.widget.image;

import com.raltalor.purple.storytellingengine.android.widget.ActionsWidget;

/**
 * An image of a page document (type {@code image}): the bundle path or URL of the bitmap, the text read out for
 * it, and the opacity it is shown with. With tangibility {@code all} a tap opens it full screen.
 */
public class ImageWidgetModel extends ActionsWidget {

    private String imageUrl;

    private String contentDescription;

    private float alpha = 1f;

    @Override
    public String getWidgetType() {
        return "image";
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(final String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(final float alpha) {
        this.alpha = alpha;
    }
}
