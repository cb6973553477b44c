package com.raltalor.purple.android.commons.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An extension to {@link android.support.v4.view.ViewPager} that allows paging to be turned on and off as well as
 * protection from {@link IllegalArgumentException} errors while intercepting touch events.
 */
public class EmbeddableViewPager extends ViewPager {

    private static final Logger LOG = LoggerFactory.getLogger(EmbeddableViewPager.class);

    private boolean pagingEnabled = true;

    /**
     * Instantiates a new EmbeddableViewPager.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public EmbeddableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new EmbeddableViewPager with no attributes.
     *
     * @param context the context
     */
    public EmbeddableViewPager(Context context) {
        this(context, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // With paging off the pager never intercepts, which leaves touches to its children.
            if (pagingEnabled) {
                return super.onInterceptTouchEvent(event);
            }
        } catch (IllegalArgumentException e) {
            // The exception is swallowed and the event is treated as not intercepted.
            return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pagingEnabled) {
            return super.onTouchEvent(ev);
        }
        // Returning false leaves the event unconsumed so other views can handle it.
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class sees widths reduced by the page margin: width 1080 with margin 40 is
        // reported as 1040. The old width is reduced the same way.
        super.onSizeChanged(w - getPageMargin(), h, oldw - getPageMargin(), oldh);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

}
