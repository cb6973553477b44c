package com.raltalor.purple.android.commons;

import com.raltalor.purple.android.app.purple.R;

/**
 * The app's resources that the commons layer reads (res/values/attrs_commons.xml).
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class StyleableResources {

        public static final int[] AspectRatioLayout = R.styleable.AspectRatioLayout;
        public static final int AspectRatioLayout_aspectRatioX = R.styleable.AspectRatioLayout_aspectRatioX;
        public static final int AspectRatioLayout_aspectRatioY = R.styleable.AspectRatioLayout_aspectRatioY;

        public static final int[] DynamicImageView = R.styleable.DynamicImageView;
        public static final int DynamicImageView_wrap = R.styleable.DynamicImageView_wrap;

        private StyleableResources() {
        }
    }
}
