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

    /** The screen transitions of {@code ActivityUtils} (res/anim). */
    public static final class anim {

        public static final int slide_in_left = R.anim.slide_in_left;
        public static final int slide_in_top = R.anim.slide_in_top;
        public static final int slide_in_right = R.anim.slide_in_right;
        public static final int slide_in_bottom = R.anim.slide_in_bottom;
        public static final int slide_out_left = R.anim.slide_out_left;
        public static final int slide_out_top = R.anim.slide_out_top;
        public static final int slide_out_right = R.anim.slide_out_right;
        public static final int slide_out_bottom = R.anim.slide_out_bottom;

        private anim() {
        }
    }

    public static final class color {

        public static final int app_actionbar_background_color = R.color.app_actionbar_background_color;

        private color() {
        }
    }
}
