/*
 * Wraps DrawerLayout touch handling so that any Throwable from the superclass is logged and
 * treated as an unhandled event instead of propagating.
 */
package com.raltalor.purple.android.commons.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HackyDrawerLayout extends DrawerLayout {

    private static final Logger LOG = LoggerFactory.getLogger(HackyDrawerLayout.class);

    public HackyDrawerLayout(Context context) {
        super(context);
    }

    public HackyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Throwable t) {
            LOG.warn("Error in onInterceptTouchEvent: {}", t.getMessage());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Throwable t) {
            // A failed touch is reported as not consumed.
            LOG.warn("Error in onTouchEvent: {}", t.getMessage());
        }

        return false;
    }

}
