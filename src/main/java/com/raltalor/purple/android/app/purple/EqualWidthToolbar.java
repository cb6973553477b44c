/*
 * Toolbar that widens action menus: each ActionMenuView added through the two-argument addView
 * gets MATCH_PARENT width, so it spans the whole toolbar.
 */
package com.raltalor.purple.android.app.purple;

import android.content.Context;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Custom Toolbar implementation that stretches ActionMenuViews to the full available width.
 */
public class EqualWidthToolbar extends Toolbar
{
    public EqualWidthToolbar(final Context context)
    {
        super(context);
    }

    public EqualWidthToolbar(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EqualWidthToolbar(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(final View child, final ViewGroup.LayoutParams params)
    {
        // Only calls routed through this overload are affected. For an ActionMenuView, params must
        // be non-null because they are changed in place.
        if (child instanceof ActionMenuView)
        {
            // Set before super.addView so the view is attached with the new width.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        super.addView(child, params);
    }
}
