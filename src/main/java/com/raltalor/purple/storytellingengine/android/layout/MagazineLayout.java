package com.raltalor.purple.storytellingengine.android.layout;

import android.content.Context;
import android.view.Gravity;

import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;

/**
 * The {@code magazine} strategy: a page of the stage fills the width of the view and the stage always scrolls;
 * widgets that grow (long text) push the ones below them down.
 */
public class MagazineLayout extends ContentStorage {

    @Override
    public float resolveScale(final Context context, final int width, final int height, final int pageWidth,
            final int pageHeight, final int parentWidth, final int parentHeight) {
        return fitWidth(pageWidth > 0 ? pageWidth : width, parentWidth);
    }

    @Override
    public int resolveGravity(final StageController stageController) {
        return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public boolean isScrollingForced() {
        return true;
    }

    @Override
    public boolean isFlowLayout() {
        return true;
    }
}
