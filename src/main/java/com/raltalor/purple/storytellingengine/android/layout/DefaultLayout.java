package com.raltalor.purple.storytellingengine.android.layout;

import android.content.Context;
import android.view.Gravity;

import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;

/**
 * The default fit strategy: the stage fills the width of the view and is placed at its top; a taller stage
 * scrolls.
 */
public class DefaultLayout extends ContentStorage {

    @Override
    public float resolveScale(final Context context, final int width, final int height, final int pageWidth,
            final int pageHeight, final int parentWidth, final int parentHeight) {
        return fitWidth(width, parentWidth);
    }

    @Override
    public int resolveGravity(final StageController stageController) {
        return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }
}
