package com.raltalor.purple.android.commons.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioLayoutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theLayoutAttributesSetTheRatioThatTheHeightFollows() {
        AspectRatioFrameLayout layout = new AspectRatioFrameLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(com.raltalor.purple.android.app.purple.R.attr.aspectRatioX, "4")
                .addAttribute(com.raltalor.purple.android.app.purple.R.attr.aspectRatioY, "3")
                .build());

        layout.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));

        assertEquals(400, layout.getMeasuredWidth());
        assertEquals(300, layout.getMeasuredHeight());
    }

    @Test
    public void aTooSmallHeightShrinksBothSidesAndNoRatioTakesTheOfferedSize() {
        AspectRatioRelativeLayout layout = new AspectRatioRelativeLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(com.raltalor.purple.android.app.purple.R.attr.aspectRatioX, "2")
                .addAttribute(com.raltalor.purple.android.app.purple.R.attr.aspectRatioY, "1")
                .build());
        layout.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
        assertEquals(200, layout.getMeasuredWidth());
        assertEquals(100, layout.getMeasuredHeight());

        AspectRatioFrameLayout free = new AspectRatioFrameLayout(context, Robolectric.buildAttributeSet().build());
        free.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        assertEquals(400, free.getMeasuredWidth());
        assertEquals(100, free.getMeasuredHeight());
    }

    @Test
    public void aDynamicImageFillsTheWidthUnlessItWrapsItsContent() {
        BitmapDrawable image = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        image.setTargetDensity(context.getResources().getDisplayMetrics());

        DynamicImageView filling = new DynamicImageView(context);
        filling.setImageDrawable(image);
        filling.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(600, filling.getMeasuredWidth());
        assertEquals(300, filling.getMeasuredHeight());

        DynamicImageView wrapping = new DynamicImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(com.raltalor.purple.android.app.purple.R.attr.wrap, "true").build());
        wrapping.setImageDrawable(image);
        wrapping.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(image.getIntrinsicWidth(), wrapping.getMeasuredWidth());
        assertEquals(image.getIntrinsicHeight(), wrapping.getMeasuredHeight());
    }
}
