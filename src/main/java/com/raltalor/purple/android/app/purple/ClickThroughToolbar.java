/*
 * Toolbar that can let touches through: while clickThrough is set, touches not handled by its
 * children go unconsumed.
 */
package com.raltalor.purple.android.app.purple;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ClickThroughToolbar extends Toolbar
{
    /**
     * Starts true, so a new toolbar passes touches through until setClickThrough(false) is called.
     */
    private boolean clickThrough = true;

    public ClickThroughToolbar(Context context)
    {
        super(context);
    }

    public ClickThroughToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ClickThroughToolbar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Returning false leaves the event unconsumed, so the parent can offer it to other views
        // under the touch point. Child views still get touches, because dispatch reaches them
        // before this method runs.
        if (clickThrough)
        {
            return false;
        }
        else
        {
            return super.onTouchEvent(ev);
        }
    }

    public void setClickThrough(boolean clickThrough)
    {
        this.clickThrough = clickThrough;
    }
}
