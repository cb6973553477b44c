/*
 * Paints a divider drawable below every visible row of the list, spanning its width inside the
 * horizontal padding. It draws in onDrawOver, after the children, so the divider lies on top of
 * the rows.
 */
package com.raltalor.purple.android.presenter.storytelling.toc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltalor.purple.android.app.purple.AppResources;

class TocDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    TocDividerDecoration(final Context context) {
        divider = ContextCompat.getDrawable(context, AppResources.DrawableIds.divider_toc);
    }

    @Override
    public void onDrawOver(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            // The divider starts below the child's bottom margin and is as tall as the drawable; a
            // child bottom of 200 with margin 4 and intrinsic height 2 gives bounds 204 to 206.
            int top = child.getBottom();
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            top += params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
